package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alnolix.coopersystem.R;

import org.junit.Test;

import stubs.StandInTerminal;

public class A2AContainerTest extends AppHarness {

    private static final String PAY = "com.alnolix.pos.external.pay.";

    private Intent payment(String amount) {
        Intent intent = new Intent("com.alnolix.pos.external.pay").setPackage(app.getPackageName());
        if (amount != null)
            intent.putExtra(PAY + "amount", amount);
        return intent;
    }

    private static Intent result(Activity screen) {
        Screens.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private Intent pay(String amount) {
        A2APaymentContainer screen = Screens.launch(A2APaymentContainer.class, payment(amount));
        Screens.await(() -> screen.receiptScreen != null && screen.receiptScreen.isAdded());
        screen.findViewById(R.id.payment_2_go_on).performClick();
        Screens.await(() -> screen.signatureScreen != null && screen.signatureScreen.isAdded());
        ((EditText) screen.findViewById(R.id.payment_4_email)).setText("cliente@example.com");
        screen.findViewById(R.id.payment_4_go_on).performClick();
        return result(screen);
    }

    @Test
    public void paymentsAnswerWithTheirOwnDetails() {
        setUpTerminal();
        Intent first = pay("15.00");
        assertEquals(0, first.getIntExtra("result", -1));
        assertEquals("************1111", first.getStringExtra(PAY + "pan"));
        assertEquals("000001", first.getStringExtra(PAY + "stan"));
        assertEquals(StandInTerminal.get().operations.get(0).authorization, first.getStringExtra(PAY + "authoritation_number"));
        assertEquals("15.0", first.getStringExtra(PAY + "amount"));
        assertEquals(TERMINAL_ID, first.getStringExtra(PAY + "termid"));

        Intent second = pay("4.20");
        assertEquals(0, second.getIntExtra("result", -1));
        assertEquals("000002", second.getStringExtra(PAY + "operation_number"));
        assertEquals("4.2", second.getStringExtra(PAY + "amount"));
        assertEquals(2, backOffice.uploads.size());
    }

    @Test
    public void badAmountStartsNothingAndADeclineReturnsItsCode() {
        setUpTerminal();
        assertEquals(199, result(Screens.launch(A2APaymentContainer.class, payment("quindici"))).getIntExtra("result", -1));
        assertEquals(199, result(Screens.launch(A2APaymentContainer.class, payment(null))).getIntExtra("result", -1));
        assertTrue(StandInTerminal.get().operations.isEmpty());

        A2APaymentContainer declined = Screens.launch(A2APaymentContainer.class, payment("2000.00"));
        Screens.await(() -> dialog(declined) != null);
        assertEquals("OPERAZIONE NEGATA", dialogText(declined));
        tapDialog(declined, R.id.dialog_positive);
        assertEquals(20, result(declined).getIntExtra("result", -1));
    }

    @Test
    public void reversalAnswersWithTheReversedOperationAndBackCancels() {
        setUpTerminal();
        pay(12.00);
        Intent reverse = new Intent("com.alnolix.pos.external.reversal").setPackage(app.getPackageName());
        A2AReversalContainer screen = Screens.launch(A2AReversalContainer.class, reverse);
        Screens.await(() -> screen.resultScreen != null && screen.resultScreen.isAdded());
        screen.findViewById(R.id.reversal_2_confirm).performClick();
        Screens.await(() -> screen.errorScreen != null && screen.errorScreen.isAdded());
        screen.findViewById(R.id.reversal_4_go_on).performClick();
        Intent reversed = result(screen);
        assertEquals(0, reversed.getIntExtra("result", -1));
        assertEquals("12.0", reversed.getStringExtra(PAY + "amount"));
        assertEquals("P", reversed.getStringExtra(PAY + "trans_type"));
        assertTrue(StandInTerminal.get().operations.get(0).reversed);

        // the terminal is away: the caller's user backs out while the screen waits for it
        StandInTerminal.reset();
        Screens.await(() -> !com.alnolix.generica.util.App.getInstance().pclService.isReady());
        A2AReversalContainer back = Screens.launch(A2AReversalContainer.class, reverse);
        assertEquals(1, back.step);
        back.onBackPressed();
        assertEquals(20, result(back).getIntExtra("result", -1));
    }
}
