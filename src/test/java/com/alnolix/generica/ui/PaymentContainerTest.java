package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

import org.junit.Test;

import com.alnolix.generica.util.App;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.StandInTerminal;
import unnamed.ActivityRequests;
import unnamed.AppPreferences;
import unnamed.CardFragment;
import unnamed.Payment4Fragment;
import unnamed.ReceiptFragment;

public class PaymentContainerTest extends AppHarness {

    private ActivityController<PaymentContainer> controller;

    private PaymentContainer open() {
        // The controller is kept so a test can recreate, pause or destroy the same activity.
        controller = Robolectric.buildActivity(PaymentContainer.class, PaymentContainer.createIntent(app)).setup();
        PaymentContainer screen = controller.get();
        Screens.await(() -> !screen.initialRequest && screen.paymentFragment != null && screen.paymentFragment.isAdded());
        return screen;
    }

    private static void type(PaymentContainer screen, String keys) {
        View keypad = screen.paymentFragment.getView();
        for (char key : keys.toCharArray())
            keypad.findViewWithTag(String.valueOf(key)).performClick();
    }

    /** The activity as Android recreates it after the orientation it asked for. */
    private PaymentContainer recreate() {
        // Plays out the restart Android does after a requested orientation change.
        controller.recreate();
        return controller.get();
    }

    @Test
    public void cardPaymentGoesFromAmountToReceiptToSendingIt() throws Exception {
        setUpTerminal();
        PaymentContainer screen = open();
        type(screen, "1250");
        // The keys are cents: "1250" shows 12,50 €. The no-break space is swapped as in
        // CassiereContainerTest.
        assertEquals("12,50 €", ((TextView) screen.findViewById(R.id.payment_1_amount)).getText().toString().replace('\u00a0', ' '));
        screen.findViewById(R.id.payment_1_pay).performClick();
        Screens.await(() -> screen.receiptFragment != null && screen.receiptFragment.isAdded());
        assertEquals(2, screen.currentStep);
        assertTrue(Screens.texts(screen).contains("Pagamento eseguito"));
        Screens.png(screen, "payment-receipt");

        screen.findViewById(R.id.payment_2_go_on).performClick();
        Screens.await(() -> screen.signatureFragment != null && screen.signatureFragment.isAdded());
        EditText email = screen.findViewById(R.id.payment_4_email);
        // An address with no dot after the @ is refused.
        email.setText("cliente@example");
        screen.findViewById(R.id.payment_4_go_on).performClick();
        Screens.await(() -> dialog(screen) != null);
        assertEquals("Indirizzo e-mail non valido", dialogText(screen));
        tapDialog(screen, R.id.dialog_positive);
        email.setText("cliente@example.com");
        screen.findViewById(R.id.payment_4_go_on).performClick();
        Screens.await(() -> screen.currentStep == 1 && screen.paymentFragment.isAdded());
        assertEquals(1, backOffice.uploads.size());
        assertEquals("cliente@example.com", backOffice.uploads.get(0).index.get("MailCardholder"));
        // The amount is uploaded as the typed cents, "1250".
        assertEquals("1250", backOffice.uploads.get(0).index.get("gFze9u4YAF4TBbgh"));

        // a larger amount asks for the cardholder's signature
        type(screen, "9900");
        screen.findViewById(R.id.payment_1_pay).performClick();
        Screens.await(() -> screen.currentStep == 2 && screen.receiptFragment.isAdded());
        screen.findViewById(R.id.payment_2_go_on).performClick();
        // 0 is SCREEN_ORIENTATION_LANDSCAPE, which the signature step asks for, so the activity
        // has to be recreated.
        assertEquals(0, screen.getRequestedOrientation());
        PaymentContainer landscape = recreate();
        Screens.await(() -> landscape.cardFragment != null && landscape.cardFragment.isAdded());
        View pad = landscape.findViewById(unnamed.ViewIds.draw_view);
        long t = SystemClock.uptimeMillis();
        // One stroke from (5,5) to (40,30). The expected signature below depends on these points.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 30, 0));
        landscape.findViewById(unnamed.ViewIds.signature_continue_btn).performClick();
        // After signing, the screen is recreated again for the orientation it now asks for.
        PaymentContainer portrait = recreate();
        Screens.await(() -> portrait.signatureFragment != null && portrait.signatureFragment.isAdded());
        portrait.findViewById(R.id.payment_4_go_on).performClick();
        Screens.await(() -> dialog(portrait) != null);
        // A dialog comes up here, and its positive button lets the send finish.
        tapDialog(portrait, R.id.dialog_positive);
        Screens.await(() -> portrait.currentStep == 1);
        assertEquals(2, backOffice.uploads.size());
        assertEquals("ffffffff28001e00ffffffff", backOffice.uploads.get(1).signature);
        // The terminal holds two operations, one for each payment.
        assertEquals(2, StandInTerminal.get().operations.size());
    }

    @Test
    public void paymentInterruptedAtTheReceiptIsRecoveredOnTheNextStart() throws Exception {
        setUpTerminal();
        PaymentContainer screen = open();
        type(screen, "500");
        screen.findViewById(R.id.payment_1_pay).performClick();
        Screens.await(() -> screen.currentStep == 2);
        // The screen is destroyed while the receipt is still pending.
        controller.pause().stop().destroy();

        // initPending is static. It is set again so the next screen looks for a pending payment.
        PaymentContainer.initPending = true;
        PaymentContainer again = open();
        Screens.await(() -> dialog(again) != null);
        assertEquals("Recuperato un pagamento interrotto. Riprendere?", dialogText(again));
        tapDialog(again, R.id.dialog_positive);
        Screens.await(() -> again.receiptFragment != null && again.receiptFragment.isAdded());
        assertEquals(2, again.currentStep);
        // The amount is 12 digits of zero-padded cents, so "500" typed gives "000000000500".
        assertEquals("000000000500", again.currentPayResult.amount);
    }

    @Test
    public void savedReversalOpensTheReversalScreen() throws Exception {
        setUpTerminal();
        unnamed.TerminalInfo record = new unnamed.TerminalInfo();
        record.operationNumber = "000001";
        // A reversal record saved under 2 makes the payment screen open the reversal screen at
        // reversalStep 2.
        AppPreferences.sendTerminalInfo(2, record);
        PaymentContainer screen = open();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReversalContainer.class.getName(), next.getComponent().getClassName());
        ReversalContainer reversal = Screens.launch(ReversalContainer.class, next);
        assertEquals(2, reversal.reversalStep);
        assertEquals("000001", reversal.reversalRecord.operationNumber);
    }

    @Test
    public void receiptSentAfterTheScreenWasLeftEndsQuietly() throws Exception {
        setUpTerminal();
        PaymentContainer screen = open();
        type(screen, "700");
        screen.findViewById(R.id.payment_1_pay).performClick();
        Screens.await(() -> screen.currentStep == 2 && screen.receiptFragment.isAdded());
        screen.findViewById(R.id.payment_2_go_on).performClick();
        Screens.await(() -> screen.signatureFragment != null && screen.signatureFragment.isAdded());
        ((EditText) screen.findViewById(R.id.payment_4_email)).setText("cliente@example.com");
        screen.findViewById(R.id.payment_4_go_on).performClick();
        // The screen is destroyed right after sending, and the upload still has to complete.
        controller.pause().stop().destroy();
        Screens.await(() -> backOffice.uploads.size() == 1);
        // Drains the main looper so callbacks aimed at the destroyed screen run inside the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutBluetoothHardwareThePaymentScreenAsksForBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Built without setUpTerminal or an intent.
        PaymentContainer screen = Robolectric.buildActivity(PaymentContainer.class).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void unconfiguredAppOpensTheSetUpWizard() {
        PaymentContainer screen = Robolectric.buildActivity(PaymentContainer.class).setup().get();
        // An app that was never set up closes this screen and opens the wizard.
        assertTrue(screen.isFinishing());
        assertEquals(ConfigurationContainer.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sideMenuOpensTheLandedScreensAndFindsThePos() throws Exception {
        setUpTerminal();
        PaymentContainer screen = open();
        screen.onMenuIndicatorTapped(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_1_menu).getVisibility());
        android.widget.ListView menu = screen.findViewById(R.id.payment_1_menu);
        // Menu items sit at the ordinal of their request.
        menu.performItemClick(null, ActivityRequests.Request.REVERSAL.ordinal(), 0);
        assertEquals(ReversalContainer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The menu is opened again before another item is picked.
        screen.onMenuIndicatorTapped(null);
        menu.performItemClick(null, ActivityRequests.Request.CONFIGURATION.ordinal(), 0);
        Intent config = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfigurationContainer.class.getName(), config.getComponent().getClassName());

        // quitting the wizard unconfigured returns CANCELED: the payment screen closes
        shadowOf(screen).receiveResult(config, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());

        PaymentContainer other = open();
        other.onMenuIndicatorTapped(null);
        ((android.widget.ListView) other.findViewById(R.id.payment_1_menu))
                .performItemClick(null, ActivityRequests.Request.FIND_MY_POS.ordinal(), 0);
        Screens.await(() -> "127.0.0.1".equals(unnamed.PreferenceStore.getInstance(app).readString("IPURL")));
        Screens.await(() -> dialog(other) == null);
    }

    @Test
    public void languageChangeRestartsThePaymentScreen() throws Exception {
        setUpTerminal();
        PaymentContainer screen = open();
        AppPreferences.setLanguage("en");
        // Code 3 with OK, as on return from settings. The restart waits for the next resume.
        screen.onActivityResult(3, Activity.RESULT_OK, null);
        assertFalse(screen.isFinishing());
        controller.pause().resume();
        assertTrue(screen.isFinishing());
        assertEquals("en", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(PaymentContainer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Set back to Italian, the language of the expected texts in the other tests.
        App.setLanguage(app, "it");
    }
}
