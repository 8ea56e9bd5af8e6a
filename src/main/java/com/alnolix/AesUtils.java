/*
 * Encrypts and decrypts byte buffers with AES in ECB mode with PKCS#5 padding, and both public
 * methods pass their work to one static helper that builds a fresh Cipher on each call and turns
 * JCE failures into unchecked exceptions.
 */
package com.alnolix;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with PKCS#5 padding. A null key stands for the built-in key: an all-zero key of
 * keySize bits.
 */
public class AesUtils {
    public byte[] encryptECB(String text, byte[] key, int keySize) {
        // The text is encoded as UTF-8 twice, once for the buffer and once for its length, so the
        // whole text is encrypted.
        return run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), text.getBytes(StandardCharsets.UTF_8).length, key, keySize);
    }

    public byte[] decryptECB(byte[] codedText, int len, byte[] key, int keySize) {
        return run(Cipher.DECRYPT_MODE, codedText, len, key, keySize);
    }

    private static byte[] run(int mode, byte[] data, int len, byte[] key, int keySize) {
        try {
            // keySize matters only when key is null; for a supplied key, the length of the key
            // bytes decides the AES variant.
            byte[] k = key != null ? key : new byte[keySize / 8];
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            // Only the first len bytes of data are processed, so a decrypt caller must pass the
            // exact ciphertext length, which is a multiple of the 16-byte block.
            return cipher.doFinal(data, 0, len);
        } catch (GeneralSecurityException e) {
            // Checked failures such as a bad key length, bad padding or a missing algorithm reach
            // callers as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
