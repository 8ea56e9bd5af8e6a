package com.alnolix.generica.ui.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alnolix.coopersystem.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import unnamed.BinaryImage;
import unnamed.DecodeHint;
import unnamed.DecodeResult;
import unnamed.Ean13Reader;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.ViewfinderResultListener;

/**
 * The camera scanner: it decodes the preview frames until one holds a code in the mode asked for
 * (SCAN_MODE; EAN_13 through the app's own EAN-13 reader, any other mode through ZXing), then
 * finishes with the code in SCAN_RESULT; backing out cancels.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final int CAMERA_REQUEST = 1;

    public ViewfinderView viewfinder;
    public Camera camera;
    private int width;
    private int height;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinder = findViewById(R.id.capture_viewfinder);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Already open (onResume runs again once the permission dialog closes) or leaving: nothing
        // to open.
        if (camera != null || isFinishing())
            return;
        if (PermissionChecker.check(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The camera opens from onRequestPermissionsResult once granted, so this pass must
            // stop here.
            PermissionRequester.request(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            return;
        }
        openCamera();
    }

    /** Refused, the scan ends cancelled. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CAMERA_REQUEST)
            return;
        // An empty grantResults (an interrupted request) counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // onResume may have opened it already, since the dialog pauses the screen.
            if (camera == null)
                openCamera();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void openCamera() {
        try {
            // Camera.open throws when the camera is in use or missing; the scan then ends
            // cancelled.
            camera = Camera.open();
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The frames are decoded at this size, so width and height must match the running preview.
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        viewfinder.setPreviewSize(width, height);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches a released camera; null lets
            // onResume reopen.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera source) {
        // Frames already queued after a hit are dropped, so the result is set and finish runs
        // once.
        if (done || data == null)
            return;
        String code = decode(data, width, height, getIntent().getStringExtra("SCAN_MODE"));
        if (code == null)
            return;
        done = true;
        setResult(RESULT_OK, new Intent(ACTION_SCAN).putExtra("SCAN_RESULT", code));
        finish();
    }

    /** The code in a preview frame (NV21), or null when none is found. */
    public String decode(byte[] frame, int frameWidth, int frameHeight, String mode) {
        // Only the first width*height bytes (the NV21 luminance plane) are read, over the whole
        // frame, with no crop: for 640x480, the first 307200 bytes.
        BinaryImage image = new BinaryImage(new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(frame, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false))));
        ViewfinderResultListener points = new ViewfinderResultListener(viewfinder);
        try {
            // A null or other mode takes the ZXing path.
            if ("EAN_13".equals(mode)) {
                Map<DecodeHint, Object> hints = new EnumMap<>(DecodeHint.class);
                hints.put(DecodeHint.NEED_RESULT_POINT_CALLBACK, points);
                DecodeResult result = new Ean13Reader().decode(image, hints);
                return result.getText();
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, points);
            return new MultiFormatReader().decode(image.bitmap, hints).getText();
        } catch (Exception e) {
            // nothing readable in this frame (the app's readers throw their not-found error
            // unchecked): the next frame is tried
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is attached only if the camera is open by now.
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (java.io.IOException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
