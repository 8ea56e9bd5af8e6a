/*
 * Builds an XML message carrying a terminal id, an operation id and a mail address, escaped with
 * escapeAttribute and authenticated with a MAC from computeMac. The XML and its Base64 form are
 * kept in static fields. toHex and fromHex convert between bytes and hex text.
 */
package unnamed;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MailMessage {

    /**
     * These hold the result of the most recent buildMessage on any instance, shared by all
     * instances. They stay null until the first call.
     */
    public static String xmlMessage;
    public static String encodedMessage;

    public String terminalId;
    public String operationId;
    public String mail;

    public MailMessage(String terminalId, String operationId, String mail) {
        this.terminalId = terminalId;
        this.operationId = operationId;
        this.mail = mail;
    }

    /**
     * Each byte becomes two lowercase hex digits. The 0xff mask turns negative bytes positive and
     * the zero pad keeps the width, so {0x0A, -1} gives "0aff".
     */
    public static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        String result = sb.toString();
        return result;
    }

    // MAC: last 8 bytes of the 3DES-CBC encrypted SHA-256 digest of the message
    public static String computeMac(String xmlMessage, byte[] key) {
        // SHA-256 yields 32 bytes, four whole 8-byte blocks, so NoPadding accepts the digest and
        // bytes 24 to 32 form the final block. Any failure, such as a key length DESede rejects,
        // is printed and the result stays an empty string.
        String result = "";
        try {
            byte[] messageDigest = MessageDigest.getInstance("SHA-256").digest(xmlMessage.getBytes());
            IvParameterSpec iv = new IvParameterSpec(fromHex("0000000000000000"));
            SecretKeySpec skeySpec = new SecretKeySpec(key, "DESede");
            Cipher cipher;
            cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(messageDigest);
            byte[] ihash = Arrays.copyOfRange(encrypted, 24, 32);
            result = toHex(ihash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects an even number of hex digits, with each pair read high nibble first, so "0aff" gives
     * {0x0A, -1}. An odd length makes charAt read past the end and throw.
     */
    public static byte[] fromHex(String string) {
        final int len = string.length();
        final byte[] b = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            b[i / 2] = (byte) ((Character.digit(string.charAt(i), 16) << 4) + Character.digit(string.charAt(i + 1), 16));
        }
        return b;
    }

    public static String getEncodedMessage() {
        return encodedMessage;
    }

    /**
     * A null value becomes the text "null" through String.valueOf. The five XML special characters
     * become entities, so a&"b gives a&amp;&quot;b.
     */
    static String escapeAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getXmlMessage() {
        return xmlMessage;
    }

    public String buildMessage(byte[] key) {
        try {
            String msg = "<msg>";
            msg += "<index id=\"Termid\" value=\"" + escapeAttribute(terminalId) + "\" />";
            msg += "<index id=\"idOP\" value=\"" + escapeAttribute(operationId) + "\" />";
            msg += "<index id=\"mail\" value=\"" + escapeAttribute(mail) + "\" />";
            msg += "</msg>";
            // The MAC covers only the <msg> element, because it is computed before the mac
            // element, the stream wrapper and the declaration are added.
            String stream = computeMac(msg, key);
            msg += "<mac>" + stream + "</mac>";
            stream = "</stream>";
            msg += stream;
            stream = "<?xml version=\"1.0\" encoding=\"utf-8\"?><stream>";
            msg = stream + msg;
            xmlMessage = msg;
            encodedMessage = Base64.encodeToString(msg.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed, and the same constant is returned whether or not building
        // succeeded.
        return "wsMail";
    }
}
