/*
 * Runs one card payment for an external caller and hands the outcome back as an activity result.
 * onCreate reads the amount and barcode from the launching intent, puts the parsed amount in
 * AppPreferences.amount, and rebuilds the screen for the saved step. Once the POS service is
 * ready, either in onCreate or through onPosConnected, checkPrerequisites checks the device and
 * then startPaymentRequest calls pos.executePayment. An approved result moves through the receipt,
 * card and signature screens, with the position kept in step and payResult and saved across
 * recreation. The activity ends through finishWithPayment, which puts a status in the "result"
 * extra and adds the payment details on success.
 */
package com.alnolix.generica.ui;

import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.MenuIndicator;
import com.alnolix.generica.util.App;

import java.text.NumberFormat;
import java.util.Locale;

import com.alnolix.export.PCLIAE87;

import unnamed.AppPreferences;
import unnamed.BackOfficeNavigationInterface;
import unnamed.Callback;
import unnamed.CardFragment;
import unnamed.CodeFragment;
import unnamed.Dialogs;
import unnamed.PaymentFragment;
import unnamed.PaymentUtils;
import unnamed.PaymentWizardInterface;
import unnamed.QueryResult;
import unnamed.Payment4Fragment;
import unnamed.ReceiptFragment;
import unnamed.Totals;

public class A2APaymentContainer extends Container implements PaymentWizardInterface, BackOfficeNavigationInterface {

	public int step; // 1 : pay, 2 : receipt, 3 : confirm 4: signature, 5: operation_error
	public PaymentFragment transaction;
	public QueryResult payResult;
	public ReceiptFragment receiptScreen;
	public CardFragment confirmScreen;
	public Payment4Fragment signatureScreen;
	public CodeFragment errorScreen;
	/**
	 * Read back from the saved bundle in onCreate and passed to showSignature when the screen is
	 * recreated at step 4; onPaymentCompleted clears it.
	 */
	public byte[] signature;
	public String barcode;
	public Dialogs.DialogHandle waitDialog;
	/**
	 * Counts the delayed re-checks made while the POS is not ready yet. onCreate sets it to 0, and
	 * once it reaches 3, checkPrerequisites ends with status 9.
	 */
	public int retryCount = 0;
	/**
	 * Raw string extra from the intent, handed to PaymentFragment as shown text; the number used
	 * for the payment is AppPreferences.amount.
	 */
	public String amount;


	/**
	 * Check all pre-test: Rooted, network, Bluetooth, login, POS ready
	 */
	public final void checkPrerequisites() {

		int statusCode = 0;
		boolean posReady = pos != null && pos.isReady();
		boolean isRooted = App.isDeviceRooted();
		// getDefaultAdapter() returns null on devices without Bluetooth, read as Bluetooth off.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
		boolean hasNetwork = App.isNetworkAvailable();
		boolean isLogin = AppPreferences.isLoggedIn();

		// The checks run in a fixed order and the first one that fails sets the status, so a
		// rooted device with Bluetooth off reports 179, not 169. POS readiness counts only after
		// all four pass, and no path here finishes with 0.
		if (isRooted)
			statusCode = 179;
		else if (!isBluetoothEnabled)
			statusCode = 169;
		else if (!hasNetwork)
			statusCode = 159;
		else if (!isLogin)
			statusCode = 96;
		else if (posReady) {
			startPaymentRequest();
			return;
		} else if (retryCount < 3) {
			// Re-runs the whole check after 700 ms. Example: if the POS stays not ready, calls
			// with retryCount 0, 1 and 2 each post a retry, and the fourth call, with retryCount
			// 3, falls through to status 9 about 2.1 s after the first.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkPrerequisites();
				}
			}, 700);
			retryCount++;
			return;
		} else {
			statusCode = 9;
		}
		finishWithStatus(statusCode);
	}

	public final void finishWithStatus(int status) {
		finishWithPayment(status, null);
	}

	/**
	 * The activity result code is RESULT_OK for success and failure alike, so the caller must read
	 * the "result" extra to know the outcome. Details are added only when a payment is given.
	 */
	public final void finishWithPayment(int status, QueryResult payment) {
		Intent i = new Intent();
		i.putExtra("result", status);

		if (payment != null) { // send the payment details if available

			i.putExtra("com.alnolix.pos.external.pay.timestamp", payment.timestamp);
			i.putExtra("com.alnolix.pos.external.pay.merchant_id", payment.merchantId);
			i.putExtra("com.alnolix.pos.external.pay.acquirer_id", payment.acquirerId);
			i.putExtra("com.alnolix.pos.external.pay.operation_number", payment.operationNumber);
			i.putExtra("com.alnolix.pos.external.pay.termid", payment.terminalId);
			// The caller gets only the masked PAN and a fixed "****" in place of the expiry, never
			// the full card data.
			i.putExtra("com.alnolix.pos.external.pay.pan", PaymentUtils.maskPan(payment.pan));
			i.putExtra("com.alnolix.pos.external.pay.exp", "****");
			i.putExtra("com.alnolix.pos.external.pay.stan", payment.stan);
			i.putExtra("com.alnolix.pos.external.pay.authoritation_number", payment.authorizationNumber);
			i.putExtra("com.alnolix.pos.external.pay.trans_type", payment.transactionType);
			// The amount comes from AppPreferences, not from the payment result, so it is the
			// requested amount.
			i.putExtra("com.alnolix.pos.external.pay.amount", AppPreferences.amount+"");
			i.putExtra("com.alnolix.pos.external.pay.cvm", payment.receiptFlag);
		}


		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * popBackStack only queues a pop, so the back stack count does not change during the loop and
	 * one pop is queued per entry. This clears earlier screens before the PaymentFragment is
	 * placed.
	 */
	public void startNewTransaction() {
		showMenuIndicatorWithBack();
		FragmentManager fm = getFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			fm.popBackStack();
		}
		transaction = PaymentFragment.newInstance(amount, barcode);
		replaceFragment(transaction, false);
	}

	public final void startPaymentRequest() {
		// An amount of 0 means the caller passed zero or onCreate failed to parse the amount and
		// reset it. Either way the activity ends with 199 before the POS is called.
		double wsAmount = AppPreferences.amount;
		if(wsAmount == 0) {
			finishWithStatus(199);
			return;
		}

		pos.executePayment(wsAmount, new Callback<QueryResult>() {

			@Override
			public void onResult(QueryResult result) {

				Dialogs.DialogHandle d;

				if(PaymentUtils.isApproved(result)){
					// Resets the last payment amount to its own value, which onCreate set to the
					// Italian-formatted amount.
					AppPreferences.setLastPaymentAmount(AppPreferences.getLastPaymentAmount());
					Totals.addPayment(result.amount);
					showReceipt(result);
				} else {
					// The listed decline codes show a dialog that cannot be cancelled, and the
					// activity finishes only when OK is tapped. Codes 95 and 96 share a message
					// and both finish with 96. Any other code finishes at once with that code.
					switch(result.resultCode) {
					case 20:{
						d = Dialogs.showOkDialog(A2APaymentContainer.this, R.string.dialogs_attention, PaymentUtils.getErrorMessage(A2APaymentContainer.this, result), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithStatus(20);
							}
						});
						break;
					}
					case 9: {
						d = Dialogs.showOkDialog(A2APaymentContainer.this, R.string.dialogs_attention, getString(R.string.error_sdk_generic_9), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithStatus(9);
							}
						});
						break;
					}
					case 96:
					case 95: {
						d = Dialogs.showOkDialog(A2APaymentContainer.this, R.string.dialogs_attention, getString(R.string.error_sdk_not_configured), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithStatus(96);
							}
						});
						break;
					}
					case 97: {
						d = Dialogs.showOkDialog(A2APaymentContainer.this, R.string.dialogs_attention, getString(R.string.error_sdk_TID_wrong), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithStatus(97);
							}
						});
						break;
					}
					case 99: {
						d = Dialogs.showOkDialog(A2APaymentContainer.this, R.string.dialogs_attention, getString(R.string.error_sdk_not_login), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishWithStatus(99);
							}
						});
						break;
					}

					// Any other declined code returns it to the caller.
					default: {
						finishWithStatus(result.resultCode);
						return;
					}
					}
					// Reached only from the listed cases, because default returns, so d is always
					// assigned here.
					d.setCancelable(false);
				}


			}
		});
	}

	@Override
	public void onPosConnected() {
		super.onPosConnected();
		checkPrerequisites();
	}

	@Override
	public void showCodeInput(int code) {
		hideMenuIndicator();
		step = 5;
		errorScreen = CodeFragment.newInstance(code);
		replaceFragment(errorScreen, false);
	}

	@Override
	public String getBarcode() {
		return barcode;
	}

	@Override
	public void showReceipt(QueryResult result) {
		hideMenuIndicator();
		step = 2;
		payResult = result;
		// If the current orientation differs from the preferred one, only the orientation is
		// requested. When that change recreates the activity, onSaveInstanceState keeps step 2 and
		// payResult, and onCreate calls showReceipt again, which now takes the else branch and
		// adds the fragment.
		if (getRequestedOrientation() != AppPreferences.getScreenOrientation()) {
			setRequestedOrientation(AppPreferences.getScreenOrientation());
		} else {
			receiptScreen = ReceiptFragment.newInstance(result);
			replaceFragment(receiptScreen, false);
		}
	}

	@Override
	public void showPosError() {
		// The dialog is created on the first error and only re-displayed on later ones, so
		// repeated POS errors do not stack dialogs.
		if (waitDialog == null) {
			waitDialog = Dialogs.showMessage(this, R.string.dialogs_attention, R.string.error_sdk_generic_9, R.string.generic_button_text_close);
		} else if (!waitDialog.isShowing()) {
			waitDialog.display(getFragmentManager());
		}
	}

	@Override
	public void setBarcode(String contentString) {
		barcode = contentString;
	}

	@Override
	public void showSignature(byte[] signatureImage) {
		showMenuIndicatorWithBack();
		step = 4;
		if (getRequestedOrientation() != AppPreferences.getScreenOrientation()) {
			setRequestedOrientation(AppPreferences.getScreenOrientation());
		} else {
			signatureScreen = Payment4Fragment.newInstance(signatureImage);
			replaceFragment(signatureScreen, false);
		}
	}

	@Override
	public void showCard(QueryResult result) {
		showMenuIndicatorWithBack();
		step = 3;
		confirmScreen = CardFragment.newInstance(result);
		replaceFragment(confirmScreen, false);
	}

	@Override
	public void onBackPressed() {
		// Back goes from the card screen to the receipt, and from the signature screen to the card
		// or to the receipt, depending on PaymentUtils.requiresCard. At steps 1, 2 and 5 nothing
		// happens, because super is not called, so back never leaves the activity.
		switch (step) {
		case 3:
			showReceipt(payResult);
			break;
		case 4:
			if (PaymentUtils.requiresCard(payResult)) {
				showCard(payResult);
				break;
			}
			showReceipt(payResult);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// reset flow
		retryCount = 0;
		step = 1;

		// restore state after recreation
		if (savedInstanceState != null) {
			step = savedInstanceState.getInt("currentStep", 1);
			payResult = (QueryResult) savedInstanceState.getSerializable("currentPayRet");
			signature = savedInstanceState.getByteArray("currentSignature");
			barcode = savedInstanceState.getString("currentBarcode");
		}

		try {
			// Example: the extra "12.50" parses to 12.5 and is stored as the last payment amount
			// in Italian currency style, with a comma decimal separator. A missing extra makes
			// parseDouble throw, which the catch handles too.
			amount = getIntent().getStringExtra("com.alnolix.pos.external.pay.amount");
			barcode = getIntent().getStringExtra("barcode");
			AppPreferences.amount = Double.parseDouble(amount);
			AppPreferences.setLastPaymentAmount(NumberFormat.getCurrencyInstance(Locale.ITALY).format(AppPreferences.amount));
		} catch (Exception e) {
			e.printStackTrace();
			// no payment may start with a previous caller's amount
			AppPreferences.amount = 0;
			// finish() does not stop onCreate, so the layout and step switch below still run.
			finishWithStatus(199);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);
		hideMenuIndicator();
		// Rebuilds the screen for the saved step; a fresh start at step 1 shows the amount-entry
		// fragment. The menu indicator is looked up first because the show methods hide or show
		// it.
		switch (step) {
		case 1: {
			startNewTransaction();
			break;
		}
		case 2: {
			showReceipt(payResult);
			break;
		}
		case 3: {
			showCard(payResult);
			break;
		}
		case 4: {
			showSignature(signature);
			break;
		}
		default: {
			break;
		}
		}

		// If the POS service is not ready yet, the check runs later from onPosConnected. A screen
		// recreated past step 1 has paid already and starts no payment.
		if (step == 1 && App.getInstance().pclService != null && App.getInstance().pclService.isReady()) {
			checkPrerequisites();
		}
	}

	public void paymentKeyTapped(View view) {
		// Layout click handler that passes the key's tag string to the payment fragment.
		// transaction is set only by startNewTransaction.
		transaction.onKeyTapped((String) view.getTag());
	}

	@Override
	public void onMenuIndicatorTapped(View v) {
		onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only non-null values are saved. step is always saved, and onCreate falls back to 1 when
		// it is missing.
		if (payResult != null) {
			outState.putSerializable("currentPayRet", payResult);
		}
		if (signature != null) {
			outState.putByteArray("currentSignature", signature);
		}
		if (barcode != null) {
			outState.putString("currentBarcode", barcode);
		}
		outState.putInt("currentStep", step);
		super.onSaveInstanceState(outState);
	}

	@Override
	public PCLIAE87 getBackOffice() {
		return pos;
	}

	@Override
	public void onMailSent(int result) {
		onPaymentCompleted(result);
	}

	@Override
	public void onPaymentCompleted(int receiptAction) {
		// The result intent is built from payResult before the fields are cleared. finish() does
		// not destroy the activity at once, so clearing afterwards does not affect what the caller
		// receives.
		finishWithPayment(0, payResult);
		step = 1;
		signature = null;
		payResult = null;
		barcode = null;
	}

}
