package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;
import com.alnolix.generica.util.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.BackOffice;
import stubs.NewProcess;
import stubs.StandInTerminal;
import unnamed.AppPreferences;
import unnamed.ExtraParams;
import unnamed.QueryResult;
import unnamed.ReceiptData;
import unnamed.RequestParams;

/**
 * The phone and its surroundings for the screen tests: Bluetooth on with the terminal paired,
 * permissions granted, the back office known to the app, and the app set up as the set-up wizard
 * leaves it (terminal activated, registered, started).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    static final String TERMINAL_ID = "12345678";
    protected Application app;
    protected BackOffice backOffice;

    @Before
    public void phone() throws Exception {
        // Runs before the application is fetched and before the back office starts.
        NewProcess.start();
        app = RuntimeEnvironment.getApplication();
        backOffice = BackOffice.start();
        backOffice.add(TERMINAL_ID, "negozio@example.com");
        // The back office is handed over before the phone is set up, so the app knows it from the
        // start.
        Screens.useBackOffice(backOffice);
        Screens.phone(app);
        // The service comes up asynchronously. The helpers below use pclService without a null
        // check, so they rely on this wait.
        Screens.await(() -> App.getInstance().pclService != null);
    }

    @After
    public void stopBackOffice() {
        backOffice.stop();
    }

    /** What the set-up wizard does: activate the companion, register the terminal, start it. */
    protected void setUpTerminal() {
        PCLIAE87 pos = App.getInstance().pclService;
        // 0 is the success answer. Activation has to come before the Bluetooth connection.
        assertEquals(0, pos.activateCompanion("00:03:81:12:34:56"));
        App.getInstance().connectBluetoothDevice();
        // Pairing is only sent once the service is ready and encryption is on.
        Screens.await(() -> pos.isReady() && pos.core.encryptionEnabled);
        AtomicReference<Integer> code = new AtomicReference<>();
        // TERMINAL_ID is the one added to the back office in phone(), so the pairing is accepted.
        pos.pairTerminal(TERMINAL_ID, "0001", code::set);
        Screens.await(() -> code.get() != null);
        assertEquals(Integer.valueOf(0), code.get());
        // These are the same flags ConfigurationContainerTest checks after a real wizard run.
        AppPreferences.setProt20("OK");
        // Cleared so the next wait holds until the start's own answer, not the pairing's.
        code.set(null);
        pos.startTerminal(0, code::set);
        Screens.await(() -> code.get() != null);
        assertEquals(Integer.valueOf(0), code.get());
        AppPreferences.setDllDone("OK");
        assertEquals(TERMINAL_ID, StandInTerminal.get().terminalId);
    }

    /** A payment with its receipt sent, as the payment screen makes it. */
    protected void pay(double amount) {
        PCLIAE87 pos = App.getInstance().pclService;
        AtomicReference<QueryResult> paid = new AtomicReference<>();
        pos.executePayment(amount, paid::set);
        Screens.await(() -> paid.get() != null);
        // A resultCode of 0 is the approved payment that the receipt needs.
        assertEquals(0, paid.get().resultCode);
        AtomicReference<Integer> sent = new AtomicReference<>();
        pos.processRequest(new RequestParams(), new ExtraParams(), new ReceiptData(), sent::set);
        Screens.await(() -> sent.get() != null);
    }

    /** A payment made on the payment screen, its receipt sent to an e-mail. */
    protected void payOnScreen(String keys) {
        PaymentContainer screen = Screens.launch(PaymentContainer.class, PaymentContainer.createIntent(app));
        // Keys are only tapped once initialRequest has cleared and the keypad fragment is
        // attached.
        Screens.await(() -> !screen.initialRequest && screen.paymentFragment != null && screen.paymentFragment.isAdded());
        // Each character is a keypad key, found by its view tag, and the amount is in cents. For
        // example, "1000" taps 1, 0, 0, 0 and gives 10,00 €.
        for (char key : keys.toCharArray())
            screen.paymentFragment.getView().findViewWithTag(String.valueOf(key)).performClick();
        screen.findViewById(R.id.payment_1_pay).performClick();
        sendReceipt(screen);
        screen.finish();
    }

    /** The approved payment's receipt, sent to an e-mail. */
    protected static void sendReceipt(PaymentContainer screen) {
        // Step 2 is the receipt. The flow must be there before its button is tapped.
        Screens.await(() -> screen.currentStep == 2 && screen.receiptFragment.isAdded());
        screen.findViewById(R.id.payment_2_go_on).performClick();
        Screens.await(() -> screen.signatureFragment != null && screen.signatureFragment.isAdded());
        ((android.widget.EditText) screen.findViewById(R.id.payment_4_email)).setText("cliente@example.com");
        screen.findViewById(R.id.payment_4_go_on).performClick();
        // Back at step 1, the keypad, once the receipt has gone.
        Screens.await(() -> screen.currentStep == 1);
    }

    /**
     * Prefix of the request extras, so the amount extra is "com.alnolix.pos.external.pay.amount".
     */
    static final String PAY = "com.alnolix.pos.external.pay.";

    /** Another app's payment request. */
    protected Intent appPayment(String amount) {
        Intent intent = new Intent("com.alnolix.pos.external.pay").setPackage(app.getPackageName());
        // A null amount leaves the extra out, for requests that carry none.
        if (amount != null)
            intent.putExtra(PAY + "amount", amount);
        return intent;
    }

    /** What the screen answers its caller. */
    protected static Intent answer(Activity screen) {
        // The screen's result only counts once it finishes, so the result code is read after that.
        Screens.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** A payment asked by another app, its receipt sent to an e-mail. */
    protected Intent payFromApp(Intent request) {
        // This overload ends by returning the answer the caller would get.
        return sendReceipt(Screens.launch(A2APaymentContainer.class, request));
    }

    /** The approved app-to-app payment's receipt, sent to an e-mail; the answer to the caller. */
    protected static Intent sendReceipt(A2APaymentContainer screen) {
        Screens.await(() -> screen.receiptScreen != null && screen.receiptScreen.isAdded());
        screen.findViewById(R.id.payment_2_go_on).performClick();
        Screens.await(() -> screen.signatureScreen != null && screen.signatureScreen.isAdded());
        ((android.widget.EditText) screen.findViewById(R.id.payment_4_email)).setText("cliente@example.com");
        screen.findViewById(R.id.payment_4_go_on).performClick();
        return answer(screen);
    }

    /** Another app's reversal of the last operation, confirmed. */
    protected Intent reverseFromApp() {
        Intent reverse = new Intent("com.alnolix.pos.external.reversal").setPackage(app.getPackageName());
        A2AReversalContainer screen = Screens.launch(A2AReversalContainer.class, reverse);
        // Either the result page is already shown, or the start page has found the last operation
        // and may still be waiting.
        Screens.await(() -> screen.resultScreen != null || screen.startScreen.lastOperation != null);
        // with other screens of the app open, the start page waits for a tap
        if (screen.resultScreen == null)
            screen.findViewById(R.id.reversal_1_go).performClick();
        Screens.await(() -> screen.resultScreen != null && screen.resultScreen.isAdded());
        screen.findViewById(R.id.reversal_2_confirm).performClick();
        // The confirmation leads to errorScreen's page, whose go-on button ends the flow.
        Screens.await(() -> screen.errorScreen != null && screen.errorScreen.isAdded());
        screen.findViewById(R.id.reversal_4_go_on).performClick();
        return answer(screen);
    }

    /** The dialog the screen shows now, if any. */
    protected static DialogFragment dialog(Activity screen) {
        // Dialogs are looked up by the tag "dialog". A fragment still held but no longer added
        // counts as no dialog.
        Fragment dialog = screen.getFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof DialogFragment && dialog.isAdded() ? (DialogFragment) dialog : null;
    }

    /**
     * Returns null when no dialog is shown, so it can be polled in Screens.await.
     */
    protected static String dialogText(Activity screen) {
        DialogFragment dialog = dialog(screen);
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Expects a dialog on screen. With none, dialog() is null and this throws.
     */
    protected static void tapDialog(Activity screen, int button) {
        dialog(screen).getDialog().findViewById(button).performClick();
    }
}
