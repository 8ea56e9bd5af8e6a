/*
 * Runs a reversal for an external caller and returns the outcome as an activity result. onCreate
 * places the start fragment and, while the POS service is not ready, shows a wait dialog.
 * onPosConnected or onCreate then runs checkPrerequisites, which uses the same ordered device
 * checks and 700 ms retries as the payment flow. When all pass, it dismisses the dialog and starts
 * the start fragment. The fragments report progress through showConfirm, showReceipt and
 * showError, and onReversalCompleted ends the activity through finishWithReversal with a status
 * and the reversal record.
 */
package com.alnolix.generica.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.MenuIndicator;
import com.alnolix.generica.util.App;

import unnamed.AppPreferences;
import unnamed.Dialogs;
import unnamed.PaymentUtils;
import unnamed.ReversalConfirmFragment;
import unnamed.ReversalReceiptFragment;
import unnamed.ReversalResultFragment;
import unnamed.ReversalStartFragment;
import unnamed.ReversalWizardInterface;
import unnamed.TerminalInfo;

public class A2AReversalContainer extends Container implements ReversalWizardInterface {

	public ReversalResultFragment errorScreen;
	public ReversalStartFragment startScreen;
	public ReversalConfirmFragment progressScreen;
	public ReversalReceiptFragment resultScreen;
	/**
	 * 1 start, 2 receipt, 3 confirm, 4 error; only step 1 lets back leave the activity.
	 */
	public int step = 1;

	public TerminalInfo reversalRecord;

	public Dialogs.DialogHandle waitDialog;
	/**
	 * Limits the delayed re-checks to three before the check gives up with status 9.
	 */
	public int retryCount = 0;

	/**
	 * Check all pre-test: Rooted, network, Bluetooth, login, POS ready
	 */
	public final void checkPrerequisites() {

		int statusCode = 0;
		boolean posReady = pos != null && pos.isReady();
		boolean isRooted = App.isDeviceRooted();
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
		boolean hasNetwork = App.isNetworkAvailable();
		boolean isLogin = AppPreferences.isLoggedIn();

		if (isRooted)
			statusCode = 179;
		else if (!isBluetoothEnabled)
			statusCode = 169;
		else if (!hasNetwork)
			statusCode = 159;
		else if (!isLogin)
			statusCode = 96;
		else {
			if (posReady) {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}

				// With more than one entry in App.activities, the start fragment is placed again;
				// otherwise its start() is called directly. Either way startScreen must already
				// exist, which onCreate ensures by calling startReversal first.
				if (App.activities.size() > 1) {
					replaceFragment(startScreen, false);
				} else {
					startScreen.start();
				}
				return;
			} else if (retryCount < 3) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						checkPrerequisites();
					}
				}, 700);
				retryCount++;
				return;
			} else {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				statusCode = 9;
			}
		}
		// Every failure status closes the wait dialog before finishing, so no dialog is left over
		// the closing activity.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		finishWithStatus(statusCode);
	}

	public final void finishWithStatus(int status) {
		finishWithReversal(status, null);
	}

	public final void finishWithReversal(int status, TerminalInfo reversal) {
		Intent i = new Intent();
		i.putExtra("result", status);

		if (reversal != null) { // send the reversal details if available
			i.putExtra("com.alnolix.pos.external.pay.timestamp", reversal.timestamp);
			i.putExtra("com.alnolix.pos.external.pay.merchant_id", reversal.merchantId);
			i.putExtra("com.alnolix.pos.external.pay.acquirer_id", reversal.acquirerId);
			i.putExtra("com.alnolix.pos.external.pay.operation_number", reversal.operationNumber);
			i.putExtra("com.alnolix.pos.external.pay.termid", reversal.terminalId);
			i.putExtra("com.alnolix.pos.external.pay.pan", PaymentUtils.maskPan(reversal.pan));
			i.putExtra("com.alnolix.pos.external.pay.exp", "****");
			i.putExtra("com.alnolix.pos.external.pay.stan", reversal.stan);
			i.putExtra("com.alnolix.pos.external.pay.authoritation_number", reversal.authorizationNumber);
			i.putExtra("com.alnolix.pos.external.pay.trans_type", reversal.transactionType);
			// The record's amount is a whole-number string in hundredths. Example: "1250" becomes
			// 12.5 and is sent as "12.5".
			i.putExtra("com.alnolix.pos.external.pay.amount", Long.parseLong(reversal.amount) / 100d + "");
			i.putExtra("com.alnolix.pos.external.pay.cvm", reversal.receiptFlag);
		}
		setResult(RESULT_OK, i);
		finish();
	}

	public void startReversal() {
		startScreen = new ReversalStartFragment();
		replaceFragment(startScreen, false);
	}

	@Override
	public void onPosConnected() {
		super.onPosConnected();
		checkPrerequisites();
	}

	@Override 
	public void showError(int code) {
		step = 4;
		hideMenuIndicator();
		errorScreen = ReversalResultFragment.newInstance(code);
		replaceFragment(errorScreen, false);
	}

	@Override
	public void showReceipt(TerminalInfo reversalInfo) {
		reversalRecord = reversalInfo;
		step = 2;
		hideMenuIndicator();
		resultScreen = ReversalReceiptFragment.newInstance(reversalRecord);
		replaceFragment(resultScreen, false);
	}

	@Override
	public void showConfirm() {
		step = 3;
		hideMenuIndicator();
		progressScreen = new ReversalConfirmFragment();
		replaceFragment(progressScreen, false);
	}

	@Override
	public void onReversalCompleted(int onlineStatus) {
		// Any non-zero online status is reported as 20, but the reversal record is still attached.
		finishWithReversal(onlineStatus == 0 ? 0 : 20, reversalRecord);
	}

	@Override
	public void onBackPressed() {
		// Back ends the activity with status 20 only on the start screen; later steps ignore it.
		if (step == 1) {
			finishWithStatus(20);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		// startScreen is created here, before checkPrerequisites can run below and use it.
		startReversal();
		menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);
		menuIndicator.setBack(true);
		// show a wait dialog until the POS connection is ready
		if (App.getInstance().pclService == null || !App.getInstance().pclService.isReady()) {
			waitDialog = Dialogs.showHtmlDialog(this, R.string.dialogs_wait_title, R.string.a2a_pos_connecting, false);
		} else {
			checkPrerequisites();
		}
	}

	@Override
	public void onMenuIndicatorTapped(View v) {
		onBackPressed();
	}
}
