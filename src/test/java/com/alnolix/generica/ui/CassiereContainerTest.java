package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

import org.junit.Test;

import stubs.StandInTerminal;
import unnamed.AppPreferences;

public class CassiereContainerTest extends AppHarness {

    private static String dialogView(Activity screen, int id) {
        // Amounts are formatted with a no-break space before €. It is swapped for a plain space so
        // the expected strings can use one.
        return ((TextView) dialog(screen).getDialog().findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void batchCloseHostAndLocalTotals() {
        // Before the terminal is set up, the close only reports that it is not connected.
        CassiereContainer offline = Screens.launch(CassiereContainer.class, CassiereContainer.createIntent(app));
        offline.findViewById(R.id.cassiere_1_cc).performClick();
        Screens.await(() -> dialog(offline) != null);
        assertEquals("Terminale non collegato", dialogText(offline));

        setUpTerminal();
        // the local totals count the operations other apps ask for as those of the screens
        payFromApp(appPayment("41.90"));
        // 10,00 €, the last operation, which the reversal below takes back.
        payOnScreen("1000");
        // A result of 0 is the approved reversal.
        assertEquals(0, reverseFromApp().getIntExtra("result", -1));

        CassiereContainer screen = Screens.launch(CassiereContainer.class, CassiereContainer.createIntent(app));
        screen.findViewById(R.id.cassiere_1_ht).performClick();
        // Waits for the host total itself, not for just any dialog.
        Screens.await(() -> dialogText(screen) != null && dialogText(screen).startsWith("Totale host"));
        // The host total already nets out the reversal: 41,90 + 10,00 − 10,00.
        assertEquals("Totale host: 41,90 €", dialogText(screen));
        tapDialog(screen, R.id.dialog_positive);
        // The dialog is dismissed first so dialog() finds the next one.
        Screens.await(() -> dialog(screen) == null);

        screen.findViewById(R.id.cassiere_1_lt).performClick();
        Screens.await(() -> dialog(screen) != null && dialog(screen).getDialog().findViewById(R.id.cassiere_1_lt_tot) != null);
        // Payments 41,90 + 10,00 = 51,90, reversals 10,00, total 41,90, matching the host.
        assertEquals("51,90 €", dialogView(screen, R.id.cassiere_1_lt_pay));
        assertEquals("10,00 €", dialogView(screen, R.id.cassiere_1_lt_rev));
        assertEquals("41,90 €", dialogView(screen, R.id.cassiere_1_lt_tot));
        tapDialog(screen, R.id.dialog_positive);
        Screens.await(() -> dialog(screen) == null);

        screen.findViewById(R.id.cassiere_1_cc).performClick();
        Screens.await(() -> dialogText(screen) != null && dialogText(screen).startsWith("Chiusura"));
        assertEquals("Chiusura eseguita. Totale: 41,90 €", dialogText(screen));
        // After the close, every operation on the terminal is marked closed.
        assertTrue(StandInTerminal.get().operations.stream().allMatch(o -> o.closed));
    }

    @Test
    public void posUpdateRunsOnTheTerminalAndReportsItsAnswer() {
        setUpTerminal();
        POSUpdatesContainer screen = Screens.launch(POSUpdatesContainer.class, POSUpdatesContainer.createIntent(app));
        Screens.await(() -> "Aggiornamento disponibile".equals(
                ((TextView) screen.findViewById(R.id.pos_updates_1_status)).getText().toString()));
        screen.findViewById(R.id.pos_updates_1_go).performClick();
        Screens.await(() -> "Aggiornamento completato".equals(dialogText(screen)));
        assertTrue(StandInTerminal.get().updated);
        assertEquals("127.0.0.1", StandInTerminal.get().tms.get("target"));

        // With the battery at 10, the terminal's update must fail.
        StandInTerminal.get().batteryLevel = 10;
        POSUpdatesContainer again = Screens.launch(POSUpdatesContainer.class, POSUpdatesContainer.createIntent(app));
        // The go button is only tapped once the screen has enabled it.
        Screens.await(() -> again.findViewById(R.id.pos_updates_1_go).isEnabled());
        again.findViewById(R.id.pos_updates_1_go).performClick();
        Screens.await(() -> "Aggiornamento non riuscito".equals(dialogText(again)));
    }

    @Test
    public void additionalInfoIsRequiredBeforeThePaymentAndTravelsWithTheReceipt() {
        setUpTerminal();
        AppPreferences.setOp1Check(true);
        // With options 1 and 3 on, only the first and third fields are shown, and both are
        // required.
        AppPreferences.setOp3Check(true);
        PaymentContainer payment = Screens.launch(PaymentContainer.class, PaymentContainer.createIntent(app));
        Screens.await(() -> !payment.initialRequest && payment.paymentFragment.isAdded());
        payment.paymentFragment.getView().findViewWithTag("9").performClick();
        payment.findViewById(R.id.payment_1_pay).performClick();
        Intent form = shadowOf(payment).getNextStartedActivity();
        assertEquals(InformazioniaggiuntiveContainer2.class.getName(), form.getComponent().getClassName());
        // Nothing is sent to the terminal until the form is done.
        assertTrue(StandInTerminal.get().operations.isEmpty());

        InformazioniaggiuntiveContainer2 info = Screens.launch(InformazioniaggiuntiveContainer2.class, form);
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_aggiuntive_primo).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.info_aggiuntive_secondo).getVisibility());
        // Empty required fields are refused with a dialog.
        info.findViewById(R.id.info_aggiuntive_go_on).performClick();
        Screens.await(() -> "Compila tutti i campi richiesti".equals(dialogText(info)));
        tapDialog(info, R.id.dialog_positive);
        ((EditText) info.findViewById(R.id.info_aggiuntive_primo)).setText("C-42");
        ((EditText) info.findViewById(R.id.info_aggiuntive_terzo)).setText("Mario");
        info.findViewById(R.id.info_aggiuntive_go_on).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // A null result intent is enough for the payment to go on.
        shadowOf(payment).receiveResult(form, Activity.RESULT_OK, null);
        Screens.await(() -> payment.currentStep == 2 && payment.receiptFragment.isAdded());
        payment.findViewById(R.id.payment_2_go_on).performClick();
        Screens.await(() -> payment.signatureFragment != null && payment.signatureFragment.isAdded());
        ((EditText) payment.findViewById(R.id.payment_4_email)).setText("cliente@example.com");
        payment.findViewById(R.id.payment_4_go_on).performClick();
        Screens.await(() -> payment.currentStep == 1);
        // The entries reach the back office as InfoAgg1 and InfoAgg3.
        assertEquals("C-42", backOffice.uploads.get(0).index.get("InfoAgg1"));
        assertEquals("Mario", backOffice.uploads.get(0).index.get("InfoAgg3"));
    }
}
