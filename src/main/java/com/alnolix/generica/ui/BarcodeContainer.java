/*
 * Lets the user type or scan an EAN-13 barcode and returns it to the caller in the "barcode"
 * extra. scanBarcode opens the scanner with request code 99, and onActivityResult copies a
 * successful scan into the fragment and into scannedBarcode, which survives recreation. Back or
 * the menu indicator closes the activity with whatever the fragment currently holds.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.barcode.CaptureActivity;
import com.alnolix.generica.ui.view.MenuIndicator;

import unnamed.BarcodeFragment;

public class BarcodeContainer extends Container {

	public BarcodeFragment barcodeView;

	public String scannedBarcode;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, BarcodeContainer.class);
		// If this activity is already in the task, the activities above it are cleared and it is
		// brought forward instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public void loadScanner() {
		barcodeView = BarcodeFragment.newInstance(scannedBarcode);
		replaceFragment(barcodeView, false);
	}

	public void closeBarcode(View view) {
		onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 99 is the request code used by scanBarcode.
		if (requestCode == 99) {
			if (resultCode == RESULT_OK) {
				String barcode = intent.getStringExtra("SCAN_RESULT");
				barcodeView.setBarcode(barcode);
				scannedBarcode = barcode;
			}
			// A cancelled scan leaves the field as it was.
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// Returns the fragment's current text, which may be typed rather than scanned, always with
		// RESULT_OK.
		i.putExtra("barcode", barcodeView.getBarcode());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		if (savedInstanceState != null) {
			scannedBarcode = savedInstanceState.getString("barcodeScanned");
		}

		loadScanner();

		menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);
		menuIndicator.setBack(true);
	}

	@Override
	public void onMenuIndicatorTapped(View v) {
		onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Empty strings are not saved, so they come back as null after recreation.
		if (scannedBarcode != null && scannedBarcode.length() > 0) {
			outState.putString("barcodeScanned", scannedBarcode);
		}
		super.onSaveInstanceState(outState);
	}

	public void scanBarcode(View view) {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		// Barcode format is EAN-13 (European Article Numbering - 13 digit bar code)

		intent.putExtra("SCAN_MODE", "EAN_13");
		startActivityForResult(intent, 99);
	}

}
