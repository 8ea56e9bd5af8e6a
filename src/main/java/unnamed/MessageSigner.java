package unnamed;

import android.util.Base64;

import com.alnolix.core.TransactionManager;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MessageSigner {

    public TransactionManager.TransactionRecord messageData;
    public static String signedMessage;


    public MessageSigner(TransactionManager.TransactionRecord data) {
        this.messageData = data;
    }

    /**
     * Two lowercase hex digits per byte, so 0x0A becomes "0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String h = Integer.toHexString(0xFF & bytes[i]);
            if (h.length() < 2) hexString.append("0");
            hexString.append(h);
        }
        return hexString.toString();
    }

    /**
     * Expects an even number of hex digits. Each pair gives one byte.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] datos = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            datos[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return datos;
    }

    public static String computeMac(String info, byte[] key) {
        try {
            byte [] data = info.getBytes();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // SHA-256 gives 32 bytes, a whole number of 8-byte blocks, which NoPadding requires.
            byte [] hash = md.digest(data);
            IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes("0000000000000000"));
            SecretKeySpec keyIni = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyIni, ivSpec);
            byte[] result = cipher.doFinal(hash);
            // Keeps the last 8-byte block, so the MAC is 16 hex digits. Any failure, including a
            // key of wrong length, returns "".
            byte[] mac = Arrays.copyOfRange(result, 24, 32);
            return toHex(mac);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final String removeHeaderAndSurroundingTags(String Input) {
        return Input.replace ("<?xml version=\"1.0\" encoding=\"utf-8\"?>",
                "").replace ("<document_class>",
                "").replace ("</document_class>", "");
    }

    public String sign(byte[] key) {

        try {
            String info = "<msg>";
            // The MAC covers only this msg element. The XML header and the stream tag are
            // prepended after it is computed.
            info += removeHeaderAndSurroundingTags(messageData.secondary.getValue().replace("\n", ""));
            info += "<Signature><Sign>";
            // ISO-8859-1 maps each char to one byte before hex encoding.
            info += toHex(messageData.primary.getValue().getBytes("ISO-8859-1"));
            info += "</Sign></Signature></msg>";
            info += "<mac>" + computeMac(info, key);
            info += "</mac>";
            info += "</stream>";
            info = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<stream>" + info;

            // Base64.DEFAULT inserts line breaks into the output. If anything above fails,
            // signedMessage keeps its previous value.
            MessageSigner.signedMessage = Base64.encodeToString(info.getBytes(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns this fixed name. The signed text is read through getSignedMessage().
        return "WsTrans";
    }

    public static String getSignedMessage() {
    	return MessageSigner.signedMessage;
    }
}
