package com.alnolix.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CoreSignatureViewTest {

    @Test
    public void strokeIsCapturedAsCoordinatesAndClearedOnDemand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreSignatureView view = new CoreSignatureView(activity, null);
        // Each continue click adds one entry, so the index gives the click order.
        List<byte[]> captured = new ArrayList<>();
        // An array, so the anonymous listener can change the count.
        int[] cleared = new int[1];
        view.setSignatureViewListener(new CoreSignatureView.SignatureViewListener() {
            public void onSignatureCleared() {
                cleared[0]++;
            }

            public void onSignatureCaptured(byte[] signature) {
                captured.add(signature);
            }
        });

        view.findViewById(ViewIds.signature_continue_btn).performClick();
        // With nothing drawn, the listener receives null, not an empty array.
        assertNull("nothing drawn yet", captured.get(0));

        DrawView pad = view.findViewById(ViewIds.draw_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 20, 0));
        view.findViewById(ViewIds.signature_continue_btn).performClick();
        // The point (10, 20) appears as the two-byte values 10,0 and 20,0, between runs of four -1
        // bytes. The down point (5, 5) does not appear.
        assertArrayEquals(new byte[]{-1, -1, -1, -1, 10, 0, 20, 0, -1, -1, -1, -1}, captured.get(1));

        view.findViewById(ViewIds.signature_clear_btn).performClick();
        assertEquals(1, cleared[0]);
        view.findViewById(ViewIds.signature_continue_btn).performClick();
        // Clearing drops the stroke, so the next continue again gives null.
        assertNull(captured.get(2));
    }

    @Test
    public void unstyledButtonsKeepTheirBackgroundAndAPresetSignatureFillsThePad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreSignatureView view = new CoreSignatureView(activity, null);
        // With no style given, both buttons keep their default backgrounds.
        assertNotNull(view.findViewById(ViewIds.signature_clear_btn).getBackground());
        assertNotNull(view.findViewById(ViewIds.signature_continue_btn).getBackground());

        DrawView pad = view.findViewById(ViewIds.draw_view);
        // The pad gets a size before drawing, so the preset bitmap has an area to fill.
        pad.layout(0, 0, 40, 20);
        Bitmap signature = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.RED);
        pad.setSignatureBitmap(signature);
        Bitmap screen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        pad.onDraw(new Canvas(screen));
        // The pixel (30, 15) lies far outside the 4x4 source. Red there shows the bitmap was
        // stretched over the whole pad.
        assertEquals(Color.RED, screen.getPixel(30, 15));
    }
}
