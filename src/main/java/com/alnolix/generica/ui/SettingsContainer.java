/*
 * Shows the settings fragment inside the shared template layout, with the menu indicator set as a
 * back button that calls onBackPressed.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.MenuIndicator;

import unnamed.SettingsFragment;

// contenitore del flusso dei "settaggi"
public class SettingsContainer extends Container
{
    // creazione intent
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, SettingsContainer.class);
        // CLEAR_TOP reuses an existing settings instance on the back stack instead of opening
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public void loadSettingsFragment() {
        replaceFragment(new SettingsFragment(), false);
    }

    // callback metodi click vari
    public void closeSettings(View view) {
        finish();
    }

    // ciclo di vita dell'activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        loadSettingsFragment();
        // menuIndicator is looked up after the fragment is placed, and setBack(true) turns the
        // indicator into a back button.
        menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        onBackPressed();
    }

}
