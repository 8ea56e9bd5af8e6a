package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.EditText;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.barcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInTerminal;

import unnamed.ActivityRequests;
import unnamed.NameResult;

public class BarcodeContainerTest extends AppHarness {

    /** A camera preview frame (NV21) showing the code, or a blank one. */
    private static byte[] frame(int width, int height, String code) {
        // The NV21 size is the full-size luma plane plus half as much chroma. For example, 640×480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // A light background everywhere, chroma included, so only the bars are dark.
        java.util.Arrays.fill(nv21, (byte) 0xE0);
        if (code != null) {
            // The bars span the width minus 40 and half the height. At 640×480 they are 600×240.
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
        // A BARCODE request has to start BarcodeContainer.
        payment.requestActivity(ActivityRequests.Request.BARCODE);
        Intent intent = shadowOf(payment).getNextStartedActivity();
        assertEquals(BarcodeContainer.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void scannedCodeTravelsWithThePayment() {
        setUpTerminal();
        PaymentContainer payment = paymentScreen();
        Intent barcodeIntent = open(payment);
        BarcodeContainer barcode = Screens.launch(BarcodeContainer.class, barcodeIntent);
        barcode.findViewById(R.id.barcode_1_scan).performClick();
        Intent scan = shadowOf(barcode).getNextStartedActivity();
        // The scan is restricted to EAN-13.
        assertEquals("EAN_13", scan.getStringExtra("SCAN_MODE"));
        CaptureActivity capture = Screens.launch(CaptureActivity.class, scan);
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        // A blank frame must leave the capture running.
        shadowOf(capture.camera).invokePreviewCallback(frame(size.width, size.height, null));
        assertFalse(capture.isFinishing());
        // A valid EAN-13 (check digit 7), so a single frame is enough to end the capture.
        shadowOf(capture.camera).invokePreviewCallback(frame(size.width, size.height, "8001234567897"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Hands the capture's answer back to the barcode screen as Android would.
        shadowOf(barcode).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("8001234567897", ((EditText) barcode.findViewById(R.id.barcode_1_value)).getText().toString());
        barcode.findViewById(R.id.barcode_1_confirm).performClick();
        shadowOf(payment).receiveResult(barcodeIntent, Activity.RESULT_OK, shadowOf(barcode).getResultIntent());
        payment.paymentFragment.getView().findViewWithTag("7").performClick();
        payment.findViewById(R.id.payment_1_pay).performClick();
        sendReceipt(payment);
        // The scanned code reaches the back office under the "Barcode" index.
        assertEquals("8001234567897", backOffice.uploads.get(0).index.get("Barcode"));
    }

    @Test
    public void merchantWithTheBarcodeEnabledReadsTheCodeBeforePaying() {
        // Switched on before the terminal is set up. The wait on NameResult.inForce below makes
        // sure it applies before paying.
        backOffice.merchants.get(TERMINAL_ID).barcodeEnabled = true;
        setUpTerminal();
        PaymentContainer payment = paymentScreen();
        Screens.await(() -> NameResult.inForce != null);
        payment.paymentFragment.getView().findViewWithTag("5").performClick();
        payment.findViewById(R.id.payment_1_pay).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(payment).getNextStartedActivityForResult();
        // 5 is the request code the payment screen uses when it asks for the code.
        assertEquals(5, asked.requestCode);
        BarcodeContainer empty = Screens.launch(BarcodeContainer.class, asked.intent);
        // Confirming with no code is refused with a toast, and no operation reaches the terminal.
        empty.findViewById(R.id.barcode_1_confirm).performClick();
        shadowOf(payment).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(empty).getResultIntent());
        assertEquals("Codice a barre non acquisito", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInTerminal.get().operations.isEmpty());

        // Each tap on pay asks for the code again.
        payment.findViewById(R.id.payment_1_pay).performClick();
        asked = shadowOf(payment).getNextStartedActivityForResult();
        BarcodeContainer typed = Screens.launch(BarcodeContainer.class, asked.intent);
        ((EditText) typed.findViewById(R.id.barcode_1_value)).setText("4006381333931");
        typed.findViewById(R.id.barcode_1_confirm).performClick();
        shadowOf(payment).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(typed).getResultIntent());
        sendReceipt(payment);
        assertEquals("4006381333931", backOffice.uploads.get(0).index.get("Barcode"));
    }

    @Test
    public void refusedCameraCancelsTheScan() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        BarcodeContainer barcode = Screens.launch(BarcodeContainer.class, BarcodeContainer.createIntent(app));
        ((EditText) barcode.findViewById(R.id.barcode_1_value)).setText("1234");
        barcode.findViewById(R.id.barcode_1_scan).performClick();
        Intent scan = shadowOf(barcode).getNextStartedActivity();
        CaptureActivity capture = Screens.launch(CaptureActivity.class, scan);
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // No camera is opened until permission is answered.
        assertNull(capture.camera);
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        shadowOf(barcode).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("1234", ((EditText) barcode.findViewById(R.id.barcode_1_value)).getText().toString());
    }
}
