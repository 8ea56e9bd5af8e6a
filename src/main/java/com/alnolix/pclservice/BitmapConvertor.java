package com.alnolix.pclservice;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Converts a bitmap into the 1-bit BMP that the terminal printer takes, in a direct buffer.
 */
public class BitmapConvertor {

    public ByteBuffer convertBitmap(Bitmap bitmap) {
        byte[] bmp = PclService.convertBitmapToByteArray(bitmap);
        ByteBuffer directBuffer = ByteBuffer.allocateDirect(bmp.length);
        directBuffer.put(bmp);
        // put leaves the position at the end; rewind lets the reader start at byte 0.
        directBuffer.rewind();
        return directBuffer;
    }
}
