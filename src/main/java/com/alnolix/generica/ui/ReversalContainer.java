/*
 * Runs a reversal as steps held in reversalStep: 1 start, 2 receipt, 3 confirm, 4 error. onCreate
 * reads an optional recovered TerminalInfoEntry from the intent extras and jumps to its step;
 * otherwise it stays at 1 and starts fresh. Steps 2 and 3 persist the step and record through
 * sendTerminalInfo, while start, error and completion write -1 to clear the save. Back works only
 * on step 1.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.MenuIndicator;

import unnamed.AppPreferences;
import unnamed.Dialogs;
import unnamed.ReversalConfirmFragment;
import unnamed.ReversalReceiptFragment;
import unnamed.ReversalResultFragment;
import unnamed.ReversalStartFragment;
import unnamed.ReversalWizardInterface;
import unnamed.TerminalInfo;
import unnamed.TerminalInfoEntry;

/*** Contenitore del flusso di storno.*/
public class ReversalContainer extends Container implements ReversalWizardInterface
{
    // fragment
    public ReversalResultFragment reversalErrorFragment;
    public ReversalReceiptFragment reversalReceiptFragment;
    public ReversalConfirmFragment reversalConfirmFragment;
    public ReversalStartFragment startFragment;

    /**
     * Defaults to 1, so an intent with no recovery entry starts a new reversal.
     */
    public int reversalStep = 1;
    /**
     * Set by showReceipt and kept for showConfirm, which persists it unchanged alongside step 3.
     */
    public TerminalInfo reversalRecord;


    // creazione intent
    public static Intent createRecoveryIntent(Context context, TerminalInfoEntry input){
        Intent intent = new Intent(context, ReversalContainer.class);
        // TerminalInfoEntry goes as a Serializable extra, and onCreate reads it back under the same
        // key.
        intent.putExtra("recoveredStatus", input);
        return intent;
    }

    public static Intent createIntent(Context context)
    {
        // Plain launch without extras; onCreate's recovery read then fails and the flow starts at
        // step 1.
        return new Intent(context, ReversalContainer.class);
    }

    // metodi per la gestione logica del caricamento dei fragment specifici
    // richiesta prima transazione in storno
    public void startNewReversal() {
        // Clearing the save before the start fragment means an abandoned reversal at step 1 is not
        // recovered.
        reversalStep = 1;

        // reset salvataggio sessione
        AppPreferences.sendTerminalInfo(-1, null);

        startFragment = new ReversalStartFragment();
        replaceFragment(startFragment, false);
    }

    // region interfaccia Reversal
    @Override
    public void onPosConnected() {
        super.onPosConnected();
        // startFragment is null when a recovered step skipped startNewReversal.
        if (startFragment != null)
            startFragment.refresh();
    }

    @Override
    public void onReversalCompleted(int paymentOutcome) {
        // reset salvataggio sessione
        AppPreferences.sendTerminalInfo(-1, null);

        // The save is cleared before finishing, so PaymentContainer finds no pending reversal next
        // time.
        finish();
    }

    @Override
    public void showReceipt(TerminalInfo result) {

        reversalRecord = result;
        reversalStep = 2;

        // salvataggio sessione
        AppPreferences.sendTerminalInfo(reversalStep, reversalRecord);

        hideMenuIndicator();

        reversalReceiptFragment = ReversalReceiptFragment.newInstance(reversalRecord);
        replaceFragment(reversalReceiptFragment, false);
    }

    @Override
    public void showConfirm() {
        reversalStep = 3;

        // salvataggio sessione
        AppPreferences.sendTerminalInfo(reversalStep, reversalRecord);

        hideMenuIndicator();

        reversalConfirmFragment = new ReversalConfirmFragment();
        replaceFragment(reversalConfirmFragment, false);
    }

    @Override
    public void showError(int errorCode) {
        // The error step is not persisted: the save is cleared, so a restart never reopens the
        // error screen.
        reversalStep = 4;

        // reset salvataggio sessione
        AppPreferences.sendTerminalInfo(-1, null);

        hideMenuIndicator();
        reversalErrorFragment = ReversalResultFragment.newInstance(errorCode);
        replaceFragment(reversalErrorFragment, false);
    }
    // endregion

    // ciclo di vita dell'activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);
        menuIndicator.setBack(true);

        // Missing extras or a missing key throws inside this block and is swallowed, leaving step
        // 1; for example, createIntent's intent has no extras, so a fresh reversal starts.
        try{
            Bundle b = getIntent().getExtras();
            TerminalInfoEntry recoveredReversal =  (TerminalInfoEntry)b.getSerializable("recoveredStatus");


            reversalStep = recoveredReversal.code;
            reversalRecord = recoveredReversal.info;
            Dialogs.showMessage(this, R.string.dialogs_attention, R.string.reversal_session_recovered_msg, R.string.generic_button_text_ok);
        }
        catch (Exception ex){}


        switch (reversalStep) {
            case 1:
                startNewReversal();
                break;
            case 2:
                showReceipt(reversalRecord);
                break;
            case 3:
                showConfirm();
                break;
            default:
                break;
        }

    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on steps 2–4, and the menu indicator routes here too, so a started
        // reversal cannot be left by going back.
        if (reversalStep == 1)
            super.onBackPressed();
    }

}
