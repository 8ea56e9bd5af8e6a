/*
 * Builds an XML report carrying a terminal id and a search code, signed with a MAC, and keeps its
 * raw and Base64 forms in static fields. buildReport assembles the message, appends the MAC from
 * computeMac, and wraps the result in a stream element. The getters then read the last report
 * built by any instance.
 */
package unnamed;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WsReportBuilder {
    public String terminalId;
    public String searchCode;
    /**
     * Static, so each buildReport call replaces the report seen by all instances.
     */
    public static String rawReport;
    public static String encodedReport;

    public WsReportBuilder(String terminalId, String searchCode) {
        this.terminalId = terminalId;
        this.searchCode = searchCode;
    }

    /**
     * Writes two lowercase hex digits per byte; values below 16 get a leading zero, so 0x0A
     * becomes 0a.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            if ((b & 255) < 16) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(b & 255));
        }
        return stringBuffer.toString();
    }

    /**
     * Expects an even number of hex digits; an odd length throws on the missing last digit.
     * Example: 1f gives (1 << 4) + 15 = 31.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[(length / 2)];
        for (int i = 0; i < length; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Returns the fixed string wsReport, not the report itself; the report is read through
     * getRawReport or getEncodedReport. On failure the stack trace is printed and the static
     * fields keep their previous values.
     */
    public String buildReport(byte[] macKey) {
        String str = "wsReport";
        StringBuilder stringBuilder;
        String message;
        try {
            // The MAC is computed over exactly this string, so any change to it changes the MAC.
            message = "<msg><index id=\"Termid\" value=\"" + this.terminalId + "\" /><index id=\"CodiceRicerca\" value=\"" + this.searchCode + "\" /></msg>";
            stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append("<mac>");
            stringBuilder.append(computeMac(message, macKey));
            stringBuilder.append("</mac>");
            stringBuilder.append("</stream>");
            rawReport = "<?xml version=\"1.0\" encoding=\"utf-8\"?><stream>" + stringBuilder;
            // The DEFAULT flag breaks the Base64 output into lines and ends it with a newline.
            encodedReport = Base64.encodeToString(rawReport.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    // MAC: hex of bytes 24..32 of the 3DES-CBC (zero IV) encrypted SHA-256 digest of the message
    public static String computeMac(String message, byte[] macKey) {
        // The 32-byte SHA-256 digest is exactly four 8-byte blocks, so NoPadding accepts it, and
        // in CBC mode the last block depends on all earlier ones. Any failure, such as an
        // unsuitable key, prints the trace and returns an empty string.
        try {
            byte[] messageBytes = message.getBytes();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(messageBytes);
            // Sixteen hex digits give the eight-byte IV that one block needs.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(hexToBytes("0000000000000000"));
            SecretKeySpec keySpec = new SecretKeySpec(macKey, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(digest);
            return bytesToHex(Arrays.copyOfRange(encrypted, 24, 32));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getRawReport() {
        return rawReport;
    }

    public static String getEncodedReport() {
        return encodedReport;
    }
}
