package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.barcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityRequests;

public class BarcodeContainerTest extends AppHarness {

    /** A camera preview frame (NV21) showing the code, or a blank one. */
    private static byte[] frame(int width, int height, String code) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xE0);
        if (code != null) {
            BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width - 40, height / 2);
            for (int y = 0; y < bars.getHeight(); y++)
                for (int x = 0; x < bars.getWidth(); x++)
                    if (bars.get(x, y))
                        nv21[(y + height / 4) * width + x + 20] = 0x10;
        }
        return nv21;
    }

    private PaymentContainer paymentScreen() {
        PaymentContainer payment = Screens.launch(PaymentContainer.class, PaymentContainer.createIntent(app));
        Screens.await(() -> !payment.initialRequest && payment.paymentFragment.isAdded());
        return payment;
    }

    private static Intent open(PaymentContainer payment) {
        payment.requestActivity(ActivityRequests.Request.BARCODE);
        Intent intent = shadowOf(payment).getNextStartedActivity();
        assertEquals(BarcodeContainer.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void scannedCodeReachesTheBarcodeAndPaymentScreens() {
        setUpTerminal();
        PaymentContainer payment = paymentScreen();
        Intent barcodeIntent = open(payment);
        BarcodeContainer barcode = Screens.launch(BarcodeContainer.class, barcodeIntent);
        ((EditText) barcode.findViewById(R.id.barcode_1_value)).setText("1234");

        // backing out of the camera leaves the field as it was
        barcode.findViewById(R.id.barcode_1_scan).performClick();
        Intent scan = shadowOf(barcode).getNextStartedActivity();
        assertEquals("EAN_13", scan.getStringExtra("SCAN_MODE"));
        CaptureActivity backedOut = Screens.launch(CaptureActivity.class, scan);
        backedOut.onBackPressed();
        shadowOf(barcode).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("1234", ((EditText) barcode.findViewById(R.id.barcode_1_value)).getText().toString());

        barcode.findViewById(R.id.barcode_1_scan).performClick();
        scan = shadowOf(barcode).getNextStartedActivity();
        CaptureActivity capture = Screens.launch(CaptureActivity.class, scan);
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        shadowOf(capture.camera).invokePreviewCallback(frame(size.width, size.height, null));
        assertFalse(capture.isFinishing());
        shadowOf(capture.camera).invokePreviewCallback(frame(size.width, size.height, "8001234567897"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("8001234567897", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));

        shadowOf(barcode).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("8001234567897", ((EditText) barcode.findViewById(R.id.barcode_1_value)).getText().toString());
        barcode.findViewById(R.id.barcode_1_confirm).performClick();
        assertEquals("8001234567897", shadowOf(barcode).getResultIntent().getStringExtra("barcode"));
        shadowOf(payment).receiveResult(barcodeIntent, Activity.RESULT_OK, shadowOf(barcode).getResultIntent());
        assertEquals("8001234567897", payment.getBarcode());
    }

    @Test
    public void typedCodeIsConfirmedAndAnEmptyOneIsReported() {
        setUpTerminal();
        PaymentContainer payment = paymentScreen();
        Intent barcodeIntent = open(payment);
        BarcodeContainer barcode = Screens.launch(BarcodeContainer.class, barcodeIntent);
        barcode.findViewById(R.id.barcode_1_confirm).performClick();
        shadowOf(payment).receiveResult(barcodeIntent, Activity.RESULT_OK, shadowOf(barcode).getResultIntent());
        assertEquals("Codice a barre non acquisito", ShadowToast.getTextOfLatestToast());

        BarcodeContainer typed = Screens.launch(BarcodeContainer.class, open(payment));
        ((EditText) typed.findViewById(R.id.barcode_1_value)).setText("4006381333931");
        typed.findViewById(R.id.barcode_1_confirm).performClick();
        shadowOf(payment).receiveResult(barcodeIntent, Activity.RESULT_OK, shadowOf(typed).getResultIntent());
        assertEquals("4006381333931", payment.getBarcode());
    }
}
