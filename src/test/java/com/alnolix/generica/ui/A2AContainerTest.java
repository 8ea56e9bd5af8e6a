package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.StandInTerminal;

public class A2AContainerTest extends AppHarness {

    @Test
    public void paymentsAnswerWithTheirOwnDetails() {
        setUpTerminal();
        // the caller's amount is paid as it is: the keypad and Pay of its screen take no input
        A2APaymentContainer screen = Screens.launch(A2APaymentContainer.class, appPayment("41.90"));
        TextView amount = screen.findViewById(R.id.payment_1_amount);
        // Shown in Italian format; the non-breaking space is replaced, so either spacing compares
        // equal.
        assertEquals("41,90 €", amount.getText().toString().replace('\u00a0', ' '));
        screen.transaction.getView().findViewWithTag("5").performClick();
        screen.transaction.getView().findViewWithTag("C").performClick();
        screen.findViewById(R.id.payment_1_pay).performClick();
        assertEquals("41,90 €", amount.getText().toString().replace('\u00a0', ' '));
        Intent first = sendReceipt(screen);
        assertEquals(0, first.getIntExtra("result", -1));
        assertEquals(1, StandInTerminal.get().operations.size());
        // The answer's PAN is masked to its last four digits.
        assertEquals("************1111", first.getStringExtra(PAY + "pan"));
        assertEquals("000001", first.getStringExtra(PAY + "stan"));
        assertEquals(StandInTerminal.get().operations.get(0).authorization, first.getStringExtra(PAY + "authoritation_number"));
        // The amount is returned as a double's text: "41.9", not "41.90".
        assertEquals("41.9", first.getStringExtra(PAY + "amount"));
        assertEquals(TERMINAL_ID, first.getStringExtra(PAY + "termid"));

        Intent second = payFromApp(appPayment("4.20").putExtra("barcode", "4006381333931"));
        assertEquals(0, second.getIntExtra("result", -1));
        // The second payment gets the next operation number.
        assertEquals("000002", second.getStringExtra(PAY + "operation_number"));
        assertEquals("4.2", second.getStringExtra(PAY + "amount"));
        // Both payments' receipts have been uploaded.
        assertEquals(2, backOffice.uploads.size());
        // the caller's barcode travels with its payment
        assertEquals("", backOffice.uploads.get(0).index.get("Barcode"));
        assertEquals("4006381333931", backOffice.uploads.get(1).index.get("Barcode"));
    }

    @Test
    public void badAmountStartsNothingAndADeclineReturnsItsCode() {
        setUpTerminal();
        // A missing or unreadable amount answers 199 without touching the terminal.
        assertEquals(199, answer(Screens.launch(A2APaymentContainer.class, appPayment("quindici"))).getIntExtra("result", -1));
        assertEquals(199, answer(Screens.launch(A2APaymentContainer.class, appPayment(null))).getIntExtra("result", -1));
        assertTrue(StandInTerminal.get().operations.isEmpty());

        A2APaymentContainer declined = Screens.launch(A2APaymentContainer.class, appPayment("2000.00"));
        // A decline shows a dialog, and the result is returned only once it is confirmed.
        Screens.await(() -> dialog(declined) != null);
        assertEquals("OPERAZIONE NEGATA", dialogText(declined));
        tapDialog(declined, R.id.dialog_positive);
        assertEquals(20, answer(declined).getIntExtra("result", -1));

        // a phone without Bluetooth is answered as Bluetooth off
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(169, answer(Screens.launch(A2APaymentContainer.class, appPayment("3.00"))).getIntExtra("result", -1));
    }

    @Test
    public void aScreenRecreatedAtTheReceiptPaysOnce() {
        setUpTerminal();
        ActivityController<A2APaymentContainer> controller = Robolectric.buildActivity(A2APaymentContainer.class, appPayment("3.00")).setup();
        // The screen is recreated while the receipt is showing. The new instance must finish the
        // same payment, not start another.
        Screens.await(() -> controller.get().receiptScreen != null && controller.get().receiptScreen.isAdded());
        controller.recreate();
        Intent paid = sendReceipt(controller.get());
        assertEquals(0, paid.getIntExtra("result", -1));
        assertEquals("3.0", paid.getStringExtra(PAY + "amount"));
        assertEquals(1, StandInTerminal.get().operations.size());
    }

    @Test
    public void reversalAnswersWithTheReversedOperationAndBackCancels() {
        setUpTerminal();
        pay(12.00);
        Intent reversed = reverseFromApp();
        assertEquals(0, reversed.getIntExtra("result", -1));
        assertEquals("12.0", reversed.getStringExtra(PAY + "amount"));
        // The answer carries the reversed operation's own type, P.
        assertEquals("P", reversed.getStringExtra(PAY + "trans_type"));
        assertTrue(StandInTerminal.get().operations.get(0).reversed);

        // the terminal is away: the caller's user backs out while the screen waits for it
        StandInTerminal.reset();
        Screens.await(() -> !com.alnolix.generica.util.App.getInstance().pclService.isReady());
        Intent reverse = new Intent("com.alnolix.pos.external.reversal").setPackage(app.getPackageName());
        A2AReversalContainer back = Screens.launch(A2AReversalContainer.class, reverse);
        // Step 1 while waiting for the terminal; backing out there answers 20.
        assertEquals(1, back.step);
        back.onBackPressed();
        assertEquals(20, answer(back).getIntExtra("result", -1));
    }
}
