package com.alnolix;

public class AesUtils {
    public native byte[] encryptECB(String text, byte[] key, int keySize);

    public native byte[] decryptECB(byte[] codedText, int len, byte[] key, int keySize);
}
