package com.alnolix.pclservice;

import android.graphics.Bitmap;

/**
 * Callbacks that PclService runs on the main thread when the terminal asks the phone to print a
 * receipt or to capture a signature. Registered with {@link IPclService#registerCallback}.
 */
public interface IPclServiceCallback {
    void shouldFeedPaper(int lines);

    void shouldCutPaper();

    /**
     * Gets raw bytes plus a charset byte, where shouldPrintText gets an already decoded String.
     */
    void shouldPrintRawText(byte[] text, byte charset, byte font, byte justification, byte width, byte height,
                            byte underline, byte bold);

    void shouldPrintText(String text, byte font, byte justification, byte width, byte height, byte underline,
                         byte bold);

    void shouldPrintImage(Bitmap image, byte job);

    void shouldDoSignatureCapture(int x, int y, int width, int height, int timeoutMs);

    void shouldAddSignature();

    int shouldStartReceipt(byte type);

    int shouldEndReceipt();

    /**
     * Called when the capture asked by shouldDoSignatureCapture runs past its timeout.
     */
    void signatureTimeoutExceeded();
}
