package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the terminal channel: AES-128 in CTR mode with a key derived (SHA-256) from the
 * terminal's serial number. An encrypted frame is 0x40, the length of the encrypted part (two
 * bytes, big-endian), a 16-byte IV, then the encrypted frame.
 */
public class MessageCodec {
    public static final byte MARK = 0x40;
    private SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public void setSerial(String serial) throws GeneralSecurityException {
        // The key is the first 16 bytes of SHA-256 over the trimmed serial in ASCII, so
        // surrounding spaces don't change it.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(serial.trim().getBytes(StandardCharsets.US_ASCII));
        key = new SecretKeySpec(digest, 0, 16, "AES");
    }

    public byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV for every frame: CTR must never reuse an IV under the same key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] frame = new byte[3 + 16 + sealed.length];
            frame[0] = MARK;
            // CTR adds no padding, so this is the plain length; 300 bytes gives 0x01 0x2C.
            frame[1] = (byte) (sealed.length >> 8);
            frame[2] = (byte) sealed.length;
            System.arraycopy(iv, 0, frame, 3, 16);
            System.arraycopy(sealed, 0, frame, 19, sealed.length);
            return frame;
        } catch (GeneralSecurityException | RuntimeException e) {
            // An unset key fails in init and surfaces here.
            throw new IllegalStateException("channel key not set", e);
        }
    }

    /** Decrypts an encrypted frame in place and returns the length of the plain frame. */
    public int decrypt(byte[] frame) {
        try {
            // Big-endian length: 0x01 0x2C gives 300.
            int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(frame, 3, 16));
            byte[] plain = cipher.doFinal(frame, 19, length);
            System.arraycopy(plain, 0, frame, 0, plain.length);
            // Zeroes the rest so no encrypted bytes stay after the plain frame.
            java.util.Arrays.fill(frame, plain.length, frame.length, (byte) 0);
            return plain.length;
        } catch (GeneralSecurityException | RuntimeException e) {
            // Any failure, a short frame included, gives 0: nothing decrypted.
            return 0;
        }
    }
}
