/*
 * Runs a terminal update from a single screen. doPosUpdate opens a wait dialog, holds a partial
 * wake lock and asks `pos` to configure the terminal. On a zero count it pauses briefly and then
 * asks for the response code. Both outcomes release the lock, close the wait dialog and show a
 * dialog whose OK finishes the screen. The update fragment gets the service reference in onCreate
 * when one is already bound, and again whenever the service connects.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import com.alnolix.coopersystem.R;

import unnamed.Callback;
import unnamed.Dialogs;
import unnamed.PosUpdateFragment;

public class POSUpdatesContainer extends Container {

    public PosUpdateFragment updateFragment;
    /**
     * Shared by both outcome dialogs, so acknowledging any update result closes the screen.
     */
    public DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Cleared in both completion branches of doPosUpdate.
     */
    public boolean updating;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, POSUpdatesContainer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public void showUpdateFragment() {
        updateFragment = new PosUpdateFragment();
        replaceFragment(updateFragment, false);
    }

    /**
     * A result of 0 shows the success text and any other value shows the failure text; 3, for
     * example, shows failure.
     */
    public void showUpdateResult(int result) {
        Dialogs.showOkDialog(this,
                R.string.dialogs_attention,
                getString(result != 0 ? R.string.pos_updates_1_update_ko : R.string.pos_updates_1_update_ok),
                finishListener);
    }

    public void closePosUpdates(View view) {
        finish();
    }

    public void doPosUpdate(View view) {
        final Dialogs.DialogHandle dialog = Dialogs.showHtmlDialog(this, R.string.dialogs_wait_title, R.string.pos_updates_1_updating_msg, false);

        /*
        Keep the CPU running while the update is in progress
         */
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off, and the tag
        // names the lock in system diagnostics.
        final PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        // The 600000 ms timeout (10 minutes) frees the lock even if no callback arrives. Both
        // branches also release it explicitly.
        wakeLock.acquire(600000);
        pos.configureTerminal(new Callback<Integer>() {
            @Override
            public void onResult(Integer count) {
                // Only a count of 0 goes on to the response code check; any other count goes
                // straight to the failure dialog.
                if (count == 0) {
                    try {
                        // Sleeps 300 ms before the follow-up request, blocking whichever thread
                        // runs this callback.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pos.checkResponseCode(new Callback<Integer>() {
                        @Override
                        public void onResult(Integer updateResult) {
                            // The lock and wait dialog are released before the result dialog is
                            // shown, so that dialog is the only one on screen.
                            wakeLock.release();
                            dialog.dismiss();
                            updating = false;
                            showUpdateResult(updateResult);
                        }
                    });
                } else {
                    wakeLock.release();
                    updating = false;
                    dialog.dismiss();
                    Dialogs.showOkDialog(POSUpdatesContainer.this, R.string.dialogs_attention, getString(R.string.pos_updates_1_update_ko), finishListener);
                }
            }
        });
    }

    /*
    Overrides
     */

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // super runs first so `pos` is refreshed; then the fragment is handed the newly connected
        // service.
        updateFragment.setPclService(getPos());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.activity_template);
        // Show fragment
        showUpdateFragment();
        // A service bound before this screen was created does not connect again: hand it on now.
        if (pos != null)
            updateFragment.setPclService(pos);
        // Show menu indicator with back
        menuIndicator = findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        onBackPressed();
    }
}
