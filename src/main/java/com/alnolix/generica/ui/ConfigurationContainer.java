/*
 * A setup wizard that moves through four numbered steps, each shown as a fragment: configuration,
 * Bluetooth device choice, login and final confirmation. The `step` field tracks the current step.
 * Steps 2 to 4 are pushed on the back stack, so back pops one fragment and decrements `step`. Back
 * at step 1 ends the wizard, first warning if the configuration is not yet done. The fragments
 * move the wizard forward through the ConfigurationListener callbacks, and confirming the last
 * step hands over to the payment screen.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;

import unnamed.AppPreferences;
import unnamed.BluetoothFragment;
import unnamed.ConfigFragment;
import unnamed.ConfigurationListener;
import unnamed.Dialogs;
import unnamed.FinalStepFragment;
import unnamed.LoginFragment;

public class ConfigurationContainer extends Container implements ConfigurationListener {

    /**
     * Holds 1 to 4 and must match the back stack depth, because onBackPressed decrements it once
     * per popped fragment.
     */
    public int step;

    public ConfigFragment configFragment;
    public BluetoothFragment bluetoothFragment;
    public LoginFragment loginFragment;
    public FinalStepFragment finalStepFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, ConfigurationContainer.class);
    }

    /**
     * Step 1 is not added to the back stack, so back at this step is handled by the step == 1
     * branch instead of emptying the container.
     */
    public void showStep1() {
        configFragment = new ConfigFragment();
        replaceFragment(configFragment, false);
        step = 1;
    }

    public void closeConfiguration(View view) {
        // The close button goes through the same back logic as the hardware key. The confirm
        // button opens the payment screen and finishes so the wizard is not left under it.
        switch (view.getId()) {
            case R.id.config_wiz_1_close:
                // Close
                onBackPressed();
                break;
            case R.id.config_wiz_4_confirm:
                // Confirm
                Intent intent = PaymentContainer.createIntent(this);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showFinalStep() {
        finalStepFragment = new FinalStepFragment();
        replaceFragment(finalStepFragment, true);
        step = 4;
    }

    @Override
    public void onBackPressed() {
        if (step == 1) {
            // When the setup is still incomplete, the continue button has no listener. Only the
            // quit button ends the wizard, with RESULT_CANCELED.
            if (!AppPreferences.isDllDone()) {
                Dialogs.showDialog(this,
                        R.string.dialogs_attention,
                        R.string.config_wiz_1_app_not_configured,
                        R.string.generic_button_text_continue,
                        null,
                        R.string.generic_button_text_quit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                setResult(RESULT_CANCELED);
                            }
                        },
                        false,
                        false);
            } else {
                // A finished configuration ends the wizard with RESULT_OK for the caller.
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // The step is decremented before the pop so it matches the fragment that becomes
            // visible.
            step--;
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentLayout(R.layout.activity_template, false);
        // Show step 1
        showStep1();
        // Show menu indicator with back
        menuIndicator = findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        // The indicator behaves exactly like the back key.
        onBackPressed();
    }

    /*
    -------------------------------ConfigurationListener------------------------------------------
     */

    @Override
    public void showBluetoothDevices(View sender) {
        // When a configuration already exists the user must confirm the overwrite. `step` becomes
        // 2 only on continue, and close just dismisses the dialog.
        if (AppPreferences.isDllDone()) {
            Dialogs.showDialog(this,
                    R.string.dialogs_attention,
                    R.string.config_wiz_1_warn_overwrite,
                    R.string.generic_button_text_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bluetoothFragment = new BluetoothFragment();
                            replaceFragment(bluetoothFragment, true);
                            step = 2;
                        }
                    },
                    R.string.generic_button_text_close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    false,
                    false);
        } else {
            // With no prior configuration the wizard goes straight to device selection.
            bluetoothFragment = new BluetoothFragment();
            replaceFragment(bluetoothFragment, true);
            step = 2;
        }
    }

    @Override
    public void showLogin(View sender) {
        // The login step is pushed on the back stack, so back returns to the Bluetooth step and
        // sets `step` to 2.
        loginFragment = new LoginFragment();
        replaceFragment(loginFragment, true);
        step = 3;
    }
}
