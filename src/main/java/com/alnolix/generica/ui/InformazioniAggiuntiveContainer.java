/*
 * An additional-information screen that shows one fragment in the template layout; the close
 * handler and the back indicator both finish it.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;

import unnamed.AdditionalInfoFragment;

public class InformazioniAggiuntiveContainer extends Container {

    public static Intent createIntent(Context context) {
        return new Intent(context, InformazioniAggiuntiveContainer.class);
    }

    public void closeCassiere(View view) {
        finish();
    }

    public void test(View view) {

    }

    public void hostTotals(View view) {

    }

    public void localTotals(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentLayout(R.layout.activity_template, false);
        // Show fragment
        replaceFragment(new AdditionalInfoFragment(), false);
        // Show menu indicator with back
        menuIndicator = findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        // Finishes directly without setting a result for the caller.
        finish();
    }
}
