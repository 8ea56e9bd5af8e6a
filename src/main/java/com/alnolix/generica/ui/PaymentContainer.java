/*
 * Drives a card payment as a numbered step machine held in currentStep: 1 entry screen, 2 receipt,
 * 3 card, 4 signature, 5 code input. Each step is shown by replacing the fragment in the template
 * layout. onCreate restores the step from the saved Bundle, or on a fresh start reads a persisted
 * session and a pending reversal from AppPreferences; it then shows the step and runs
 * checkEnvironment. checkEnvironment gates the flow on root status, Bluetooth, network and the
 * registration flags; once the pos is ready it calls startSession, which checks the merchant
 * config the first time and then lets restoreSession offer to resume. Steps 2–4 are persisted
 * through sendQueryResult, and startNewPayment and showCodeInput clear that save by writing step
 * -1, so an interrupted payment can be picked up again.
 */
package com.alnolix.generica.ui;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;
import com.alnolix.generica.ui.view.MenuIndicator;
import com.alnolix.generica.util.App;

import unnamed.ActivityRequests;
import unnamed.AppPreferences;
import unnamed.Callback;
import unnamed.CardFragment;
import unnamed.BackOfficeNavigationInterface;
import unnamed.CodeFragment;
import unnamed.Dialogs;
import unnamed.NameResult;
import unnamed.PaymentFlowListener;
import unnamed.PaymentFragment;
import unnamed.PaymentUtils;
import unnamed.PaymentWizardInterface;
import unnamed.Payment4Fragment;
import unnamed.PermissionChecker;
import unnamed.QueryResult;
import unnamed.QueryResultEntry;
import unnamed.ReceiptFragment;
import unnamed.TerminalInfoEntry;

/*** Contenitore del flusso di pagamento.*/
public class PaymentContainer extends Container implements PaymentWizardInterface,PaymentFlowListener,BackOfficeNavigationInterface
{
    /**
     * Stays true until the first startSession, so the merchant config check runs once per activity
     * instance; later sessions go straight to restoreSession.
     */
    public boolean initialRequest = true;
    /**
     * Set by the first back press on step 1 and cleared by a 2000 ms timer; a second back press
     * inside that window leaves the activity.
     */
    public boolean exitPending;
    /**
     * Set when request code 3 returns; onResume then applies the stored language and relaunches
     * this activity.
     */
    public boolean restartPending;

    /**
     * Static, so shared by every instance in the process; the shown code never sets initPending
     * back to true, so initialize's check starts at most once per process.
     */
    public static boolean initPending = true;
    public static boolean initDone;

    // fragment
    public PaymentFragment paymentFragment;
    public CardFragment cardFragment;
    public Payment4Fragment signatureFragment;
    public ReceiptFragment receiptFragment;
    public CodeFragment codeFragment;

    /**
     * Holds the POS error message; showPosError reuses it only while it is not showing, and
     * startSession dismisses it.
     */
    public Dialogs.DialogHandle dialog;
    /**
     * Created only when checkEnvironment runs animated on an enabled and registered device.
     */
    public Dialogs.DialogHandle waitDialog;

    /**
     * Read from AppPreferences only on a fresh onCreate (no saved Bundle); on a recreated activity
     * both stay null, so restoreSession does nothing.
     */
    public QueryResultEntry recoveredState;
    public TerminalInfoEntry recoveredReversal;

    public String barcode;
    public QueryResult currentPayResult;
    public byte[] currentSignature;


    /**
     * Read by showCurrentStep, onBackPressed and onMenuIndicatorTapped; the show* methods set it
     * before saving, so the saved entry carries the new step.
     */
    public int currentStep = 1;


    /**
     * Keeps a second enable request from starting while one is pending; onActivityResult case 2
     * clears it.
     */
    public boolean bluetoothRequested = false;

    // creazione intent
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, PaymentContainer.class);
        // CLEAR_TOP reuses an existing instance on the back stack and closes the activities above
        // it, instead of stacking a second payment screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /***
     * Verifica l'esecuzione in un ambiente idoneo (non rootato, bluetooth abilitato, rete attiva, pos abilitato all'uso
     * @param animated
     *                  Se true bisogna mostrare l'avanzamento di un dialog.
     */
    public final void checkEnvironment(boolean animated)
    {
        // Read once at entry; the later branches use this value even though pos can change while
        // dialogs are open.
        final boolean posReady = pos != null && pos.isReady();

        final boolean rootedDevice = App.isDeviceRooted();

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, read as Bluetooth off.
        final boolean bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        final boolean networkEnabled = App.isNetworkAvailable();

        // Both flags must be true to continue: enabled but unregistered shows the registration
        // dialog, and not enabled falls through to openConfiguration, but only on an animated
        // call.
        final boolean isAlreadyEnable = AppPreferences.isDllDone();
        final boolean isRegisterSuccessful = AppPreferences.isProt20();

        // Checks run in a fixed order (root, Bluetooth, network, registration), and the first one
        // that fails returns, so only one problem is reported per call.
        if (rootedDevice)
        {
            Dialogs.showMessage(this, R.string.dialogs_attention,R.string.payment_1_rooted_device_message, R.string.generic_button_text_close);
            return;
        }

        if (!bluetoothEnabled)
        {
            if (!bluetoothRequested)
            {
                bluetoothRequested = true;
                Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                bluetoothIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // On Android 12 and later the enable request needs BLUETOOTH_CONNECT; without it
                // the method returns with bluetoothRequested still true, so this instance does not
                // ask again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    int PERMISSION_BLUETOOTH_CONNECT = PermissionChecker.check(App.getInstance(), Manifest.permission.BLUETOOTH_CONNECT);
                    if (PERMISSION_BLUETOOTH_CONNECT != PackageManager.PERMISSION_GRANTED) return;
                }

                // Request code 2 routes the answer to onActivityResult, which clears
                // bluetoothRequested and, on RESULT_OK, runs the animated check again.
                startActivityForResult(bluetoothIntent, 2);
            }
            return;
        }

        if (!networkEnabled)
        {
            showNetworkDialog();
            return;
        }

        if (isAlreadyEnable && isRegisterSuccessful)
        {
            if (animated) {
                waitDialog = Dialogs.showHtmlDialog(this, R.string.dialogs_wait_title, R.string.payment_1_loading_sendalltrx, false);

                // preloading part
                final Handler handler = new Handler();
                // After 6000 ms this polls initialize every 300 ms and closes the wait dialog once
                // it reports done. Each poll posts the next one, so the Handler's thread is not
                // blocked.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!initialize()) {
                            handler.postDelayed(this, 300);
                            return;
                        }
                        try {
                            waitDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 6000);
            }

            // A ready pos goes straight to the session; with animated true the delayed initialize
            // poll scheduled above still runs later.
            if (posReady)
            {
                try {
                    waitDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                startSession();
            }
            else if (!animated)
            {
                // Reached on non-animated calls (pos connection, network retry) while the pos is
                // not ready: shows loading and the error, and asks App to connect the Bluetooth
                // device again.
                if (paymentFragment != null)
                    paymentFragment.showLoading();
                try {
                    waitDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This branch is reached only when posReady was false; pos is null while the
                // service is not bound yet.
                if (pos == null || !pos.isReady()) {
                    showPosError();
                    App.getInstance().connectBluetoothDevice();
                }
            }

            return;
        }
        else if (isAlreadyEnable && !isRegisterSuccessful)
        {
            showRegistrationDialog();
            return;
        }

        // Only the animated calls from onCreate and a granted Bluetooth request reach
        // configuration here; the non-animated calls from a pos connection or a network retry just
        // stop.
        if (animated)
            openConfiguration();
    }
    /**
     * Closes a showing error dialog before either path, so a stale POS error does not cover the
     * session.
     */
    public final void startSession() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        if (initialRequest)
        {
            initialRequest = false;

            if (paymentFragment != null)
                paymentFragment.showLoading();

            // The callback hides loading, forwards the NameResult to App, and only then calls
            // restoreSession, so a resume prompt appears after the config check finishes.
            pos.checkMerchantConfig(pos.getInfo().terminalId, new Callback<NameResult>()
            {
                @Override
                public void onResult(NameResult result)
                {
                    if (paymentFragment != null)
                        paymentFragment.hideLoading();
                    App.getInstance().onServiceEvent(result);
                    restoreSession();
                }
            });
        }
        else
        {
            if (paymentFragment != null)
                paymentFragment.hideLoading();
            restoreSession();
        }
    }
    public final void showFindMyPos() {
        // The dialog stays up until checkForUpdates calls back; the Integer it delivers is
        // ignored.
        final Dialogs.DialogHandle findDialog = Dialogs.showHtmlDialog(this, R.string.dialogs_attention, R.string.find_my_pos_message, true);

        pos.checkForUpdates(new Callback<Integer>() {

            @Override
            public void onResult(Integer availableKeypadType) {
                findDialog.dismiss();
            }
        });
    }

    public void restoreSession() {
        // A step of -1 is the "no saved session" mark written by sendQueryResult(-1, ...). A
        // pending payment wins over a pending reversal.
        if (recoveredState != null && recoveredState.code != -1) {
            currentStep = recoveredState.code;
            currentPayResult = recoveredState.result;
            currentSignature = recoveredState.payload;
            barcode = recoveredState.barcode;

            // OK resumes at the saved step through showCurrentStep; for example, a saved code 4
            // with a payload shows the signature screen with those bytes. "No" clears the four
            // fields and shows step 1.
            Dialogs.showDialog(this, R.string.dialogs_attention, R.string.payment_session_recovered_msg, R.string.generic_button_text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showCurrentStep(true);
                }
            }, R.string.generic_button_text_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentStep = 1;
                    currentPayResult = null;
                    currentSignature = null;
                    barcode = null;
                    showCurrentStep(true);
                }
            }, false, false);
        }
        else if (recoveredReversal != null && recoveredReversal.code != -1)
        {
            // The reversal activity is started on top of this one; this activity is not finished.
            startActivity(ReversalContainer.createRecoveryIntent(this, recoveredReversal));
        }
    }
    public final void showCurrentStep(boolean fadeInAnimation) {

        // Step 5 and any other value fall to the default branch and show nothing, so a restored
        // code-input step leaves the screen as it is.
        switch (currentStep) {
            case 1:
                startNewPayment(fadeInAnimation);
                break;
            case 2:
                showReceipt(currentPayResult);
                break;
            case 3:
                showCard(currentPayResult);
                break;
            case 4:
                showSignature(currentSignature);
                break;
            default:
                break;
        }
    }
    /**
     * The first call with pos bound starts the pending check (on a thread if pos is busy) and returns
     * initDone. That stays false until the thread finishes, so callers poll this method.
     */
    public final boolean initialize() {
        // With pos still null nothing is consumed, so a later poll, after the service binds, can
        // still start the check.
        if (initPending && pos != null)
        {
            initPending = false;

            try
            {
                // While the pos is busy, isNetworkReady runs on a background thread and initDone
                // becomes true only after it returns; otherwise it is true right away.
                if (pos.isBusy()){
                    Thread th = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            pos.isNetworkReady();
                            initDone = true;
                        }
                    };
                    th.start();
                }
                else
                    initDone = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return initDone;
    }

    public void showRegistrationDialog(){
        // Shown only while the activity is resumed and no alert is already up; its single button
        // opens configuration.
        if (alertDialog == null || !alertDialog.isShowing())
        {
            if (resumed)
            {
                alertDialog = Dialogs.showDialog(this, R.string.dialogs_attention, R.string.dialogs_prot_20__msg,
                        R.string.generic_button_text_prot20,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openConfiguration();
                            }
                        }, 0, null,
                        false, false);
            }
        }
    }

    public void startNewPayment(boolean fadeInAnimation){
        // Read before currentStep is reset: arriving from code input (step 5) or with
        // fadeInAnimation true both give refreshSignature true, while onCreate on step 1 passes
        // false.
        boolean card = currentStep == 5;
        boolean refreshSignature = card || fadeInAnimation;

        showMenuIndicatorNoBack();
        showHeader();

        currentStep = 1;
        currentSignature = null;
        barcode = null;
        currentPayResult = null;

        // reset salvataggio sessione
        AppPreferences.sendQueryResult(-1, null, null);

        FragmentManager fm = getFragmentManager();
        // popBackStack only queues a pop, so the count does not drop during the loop; it runs once
        // per entry present at the start and empties the back stack before the new fragment goes
        // in.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++)
            fm.popBackStack();
        paymentFragment = PaymentFragment.newInstance(refreshSignature);
        replaceFragment(paymentFragment, false);
    }
    public void showNetworkDialog(){
        // Uses progressDialog as its handle and shows nothing while one is up or the activity is
        // not resumed; OK only closes it, and Retry runs checkEnvironment(false) after 100 ms.
        if (progressDialog == null || !progressDialog.isShowing())
        {
            if (resumed)
            {
                progressDialog = Dialogs.showDialog(this,
                        R.string.dialogs_attention,
                        R.string.dialogs_internet_not_available_msg,
                        R.string.generic_button_text_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ok
                            }
                        },
                        R.string.generic_button_text_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkEnvironment(false);
                                    }
                                }, 100);
                            }
                        },
                        false, false);
            }
        }
    }

    public final void openConfiguration() {
        // Finishing here means back from configuration does not return to this payment screen.
        startActivity(ConfigurationContainer.createIntent(PaymentContainer.this));
        finish();
    }

    // region TI

    @Override
    public void onPosConnected() {
        super.onPosConnected();
        // Each connection runs the checks non-animated, so no wait dialog is shown and
        // configuration is never opened from here.
        checkEnvironment(false);
    }

    @Override
    public void onPosReconnected() {
        super.onPosConnected();
        checkEnvironment(false);
    }

    @Override
    public void showCodeInput(int code) {
        hideMenuIndicator();
        showHeader();
        // Step 5 is not persisted: the saved session is cleared, so a restart never resumes at
        // code input.
        currentStep = 5;

        // code input
        // reset salvataggio sessione
        AppPreferences.sendQueryResult(-1, null, null);

        codeFragment = CodeFragment.newInstance(code);
        replaceFragment(codeFragment, false);
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public void showReceipt(QueryResult payResult) {
        hideMenuIndicator();
        showHeader();
        currentStep = 2;
        // payResult is stored before saving, so the persisted entry holds this receipt's result.
        currentPayResult = payResult;

        // salvataggio sessione
        AppPreferences.sendQueryResult(currentStep, currentPayResult, currentSignature);

        // When the orientation differs, only the orientation is set and no fragment is placed in
        // this call; if that recreates the activity, onSaveInstanceState keeps step 2 and onCreate
        // shows the receipt.
        if (getRequestedOrientation() != AppPreferences.getScreenOrientation()) {
            // riattiva l'orientamento del dispositivo qualora la scheda di pagamento lo abbia
            // in precedenza forzato in una modalita` diversa rispetto a quella salva all'interno dell'app
            setRequestedOrientation(AppPreferences.getScreenOrientation());
        } else {
            receiptFragment = ReceiptFragment.newInstance(payResult);
            replaceFragment(receiptFragment, false);
        }
    }

    @Override
    public void showPosError() {
        try {
            if(dialog == null || !dialog.isShowing()) {
                dialog =  Dialogs.showMessage(this, R.string.dialogs_attention,
                        R.string.error_sdk_generic_9, R.string.generic_button_text_close
                );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setBarcode(String code) {
        barcode = code;
    }

    @Override
    public void showSignature(byte[] signature) {
        showSubHeader();
        showHeader();
        currentStep = 4;
        currentSignature = signature;

        // salvataggio sessione
        AppPreferences.sendQueryResult(currentStep, currentPayResult, currentSignature);
        // Same pattern as the receipt: the signature is saved first, and the fragment is placed
        // only when the orientation already matches.
        if (getRequestedOrientation() != AppPreferences.getScreenOrientation())
            // riattiva l'orientamento del dispositivo qualora la scheda di pagamento lo abbia
            // in precedenza forzato in una modalita` diversa rispetto a quella salva all'interno dell'app
            setRequestedOrientation(AppPreferences.getScreenOrientation());
        else
        {
            signatureFragment = Payment4Fragment.newInstance(signature);
            replaceFragment(signatureFragment, false);
        }
    }

    @Override
    public void showCard(QueryResult payResult) {
        showSubHeader();
        hideHeader();
        currentStep = 3;

        // salvataggio sessione
        AppPreferences.sendQueryResult(currentStep, currentPayResult, currentSignature);

        // When both the saved and the requested orientation are 1, the requested one becomes 0 and
        // the card fragment waits for a later call.
        if (AppPreferences.getScreenOrientation() == 1 && getRequestedOrientation() == 1) {
            // forza l'orientamento landscape
            setRequestedOrientation(0);
        } else {
            cardFragment = CardFragment.newInstance(payResult);
            replaceFragment(cardFragment, false);
        }
    }

    @Override
    public void onPaymentCompleted(int paymentOutcome) {
        // The outcome code is ignored; every completion starts a new payment with refreshSignature
        // true.
        startNewPayment(true);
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
    public void requestActivity(ActivityRequests.Request requiredPermission) {
        // Key 9 is handled in place; any other request is started for a result with its own
        // request code, which onActivityResult dispatches on.
        if(requiredPermission.getKey() == 9){
            this.showFindMyPos();
        } else {
            Intent intent = requiredPermission.createIntent(this);
            int requestCode = requiredPermission.getRequestCode();
            startActivityForResult(intent, requestCode);
        }
    }
    // endregion

    // callback metodi click vari
    public void paymentKeyTapped(View view) {
        // Forwards the tapped view's String tag to the entry fragment, so it relies on
        // paymentFragment having been created by step 1.
        paymentFragment.onKeyTapped((String) view.getTag());
    }

    // ciclo di vita dell'activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);

        // The Bundle restores step, pay result and signature but not the barcode; the
        // AppPreferences entries are read only when there is no Bundle.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("currentStep", 1);

            currentPayResult = (QueryResult) savedInstanceState.getSerializable("currentPayRet");
            currentSignature = savedInstanceState.getByteArray("currentSignature");
        } else {
            recoveredState = AppPreferences.createQueryResultEntry();
            recoveredReversal = AppPreferences.createTerminalInfoEntry();
        }

        // Ripristino sessione
        showCurrentStep(false);
        // Runs after showCurrentStep, so the step UI exists before any environment dialogs appear.
        checkEnvironment(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        // On step 1 the indicator toggles the entry fragment's menu; on the other steps it acts as
        // back.
        if (currentStep == 1)
        {
            paymentFragment.toggleMenu();
        }
        else
            onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!App.isNetworkAvailable()) {
            showNetworkDialog();
        }

        // Relaunching with the same intent and finishing rebuilds the screens in the newly set
        // language.
        if (restartPending) {
            App.setLanguage(this, AppPreferences.getLanguage());
            startActivity(getIntent());
            finish();
            restartPending = false;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null values are left out; the getters in onCreate return null for missing keys, so the
        // restored state matches.
        if (currentPayResult != null) {
            outState.putSerializable("currentPayRet", currentPayResult);
        }
        if (currentSignature != null) {
            outState.putByteArray("currentSignature", currentSignature);
        }
        outState.putInt("currentStep", currentStep);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Step 1 gives the fragment first refusal and then needs a double tap; step 4 returns to
        // card or receipt depending on requiresCard; step 3 returns to the receipt; steps 2 and 5
        // ignore back.
        switch (currentStep) {
            case 1:
                if (paymentFragment != null && paymentFragment.handleBackPressed()) return;
                else if (!exitPending) {
                    // Conferma doppio tap uscita
                    exitPending = true;
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                    Toast.makeText(this, R.string.payment_1_confirm_exit, Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                }
                break;
            case 4:
                if (PaymentUtils.requiresCard(currentPayResult)) {
                    showCard(currentPayResult);
                } else {
                    showReceipt(currentPayResult);
                }
                break;
            case 3:
                showReceipt(currentPayResult);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int returnCode, Intent data) {
        String val;
        // Cases that return keep the activity open; only request 6 when cancelled and a refused
        // Bluetooth request (2) break out to finish.
        switch (requestCode) {
            // barcode-payment
            case 5:

                // A non-empty barcode is passed on and the payment proceeds; a missing intent or
                // an empty barcode shows the not-acquired toast.
                if(data != null){
                    barcode = data.getStringExtra("barcode");
                    paymentFragment.setBarcode(barcode);
                    if (barcode != null && barcode.length() > 0) {
                               paymentFragment.proceed();
                        return;
                    }
                }
                Toast.makeText(this, R.string.barcode_1_not_acquired, Toast.LENGTH_SHORT).show();

                return;

            // barcode-token
            case 4:
                // Unlike case 5, a scanned token is only stored in the fragment and the flow does
                // not proceed.
                if(data != null){
                    barcode = data.getStringExtra("barcode");
                    paymentFragment.setBarcode(barcode);
                    if (barcode != null && barcode.length() > 0) {
                        return;
                    }
                }
                Toast.makeText(this, R.string.barcode_1_not_acquired, Toast.LENGTH_SHORT).show();

                return;

            // Voucher
            case 7:
                // Only the exact string "1" proceeds; null or any other value shows the
                // not-acquired toast.
                val = AppPreferences.voucherStatus;
                if (val != null && "1".equals(val))   {
                    paymentFragment.proceed();
                }
                else {
                    Toast.makeText(this, R.string.altreinfo_not_acquired, Toast.LENGTH_SHORT).show();
                }

                return;

            case 6:
                if (returnCode == Activity.RESULT_CANCELED)
                    break;
                return;

            // abilitazione bluetooth
            case 2:
                bluetoothRequested = false;
                if (returnCode == Activity.RESULT_OK) {
                    checkEnvironment(true);
                    return;
                }
                break;

            // aggiornamento idioma
            case 3:
                restartPending = true;
                return;

            default:
                return;
        }
        // Closes the payment screen when the request was cancelled or Bluetooth was refused.
        finish();
    }

}
