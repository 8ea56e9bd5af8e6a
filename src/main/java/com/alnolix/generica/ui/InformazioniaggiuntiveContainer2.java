/*
 * Hosts the fragment where extra information is entered and always returns RESULT_OK to its
 * caller. The confirm handler closes the screen only when the fragment's validation passes. Back
 * closes it whatever validation returns. barcodeScanned survives recreation through the saved
 * instance state.
 */
package com.alnolix.generica.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;

import unnamed.Dialogs;
import unnamed.AdditionalInfoFragment2;

public class InformazioniaggiuntiveContainer2 extends Container {

    public AdditionalInfoFragment2 infoFragment;
    /**
     * Restored in onCreate from the "barcodeScanned" key, which is saved only when the value is
     * non-empty.
     */
    public String barcodeScanned;

    public void closeInfoAdd(View view) {
        // If validation fails an alert is shown and the screen stays open.
        if (infoFragment.validateInputs()) {
            setResult(RESULT_OK);
            finish();
        } else {
            Dialogs.showMessage(this, R.string.menu_info_aggiuntive, R.string.alert_altreinfo, R.string.generic_button_text_ok);
        }
    }

    public void showInfoFragment() {
        // The fragment is not on the back stack, and each onCreate creates a new one.
        infoFragment = AdditionalInfoFragment2.newInstance();
        replaceFragment(infoFragment, false);
    }

    /*
    Overrides
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        // The value is restored before the fragment is created.
        if (savedInstanceState != null) {
            barcodeScanned = savedInstanceState.getString("barcodeScanned");
        }
        showInfoFragment();
        // Show menu indicator with back
        menuIndicator = findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The validation result is ignored here; the screen closes with RESULT_OK either way.
        infoFragment.validateInputs();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null or empty value is not written, so after restore the field stays null.
        if (barcodeScanned != null && barcodeScanned.length() > 0) {
            outState.putString("barcodeScanned", barcodeScanned);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Results from launched activities are ignored, and super is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
    }
}
