package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.util.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import stubs.StandInTerminal;
import unnamed.ReversalResultFragment;

public class ReversalContainerTest extends AppHarness {

    private static String result(ReversalContainer screen) {
        return ((TextView) screen.findViewById(R.id.reversal_4_result)).getText().toString();
    }

    @Test
    public void lastPaymentIsReversed() {
        setUpTerminal();
        pay(12.50);
        pay(20.00);
        ReversalContainer screen = Screens.launch(ReversalContainer.class, ReversalContainer.createIntent(app));
        Screens.await(() -> screen.startFragment.lastOperation != null);
        // Amounts are twelve digits in cents: the last payment of 20.00 gives "000000002000", not
        // the earlier 12.50.
        assertEquals("000000002000", screen.startFragment.lastOperation.amount);
        screen.findViewById(R.id.reversal_1_go).performClick();
        // Step 2 is the confirmation shown before the terminal is asked to reverse.
        Screens.await(() -> screen.reversalStep == 2 && screen.reversalReceiptFragment.isAdded());
        screen.findViewById(R.id.reversal_2_confirm).performClick();
        // The outcome, success included, is shown on the error fragment.
        Screens.await(() -> screen.reversalErrorFragment != null && screen.reversalErrorFragment.isAdded());
        assertEquals("Operazione eseguita", result(screen));
        // Only the last operation, index 1, is reversed; the earlier one stays as it was.
        assertTrue(StandInTerminal.get().operations.get(1).reversed);
        assertEquals(false, StandInTerminal.get().operations.get(0).reversed);
        screen.findViewById(R.id.reversal_4_go_on).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nothingToReverseOrARefusalShowsTheErrorScreen() {
        setUpTerminal();
        // With no payment there is nothing to reverse, so the screen goes straight to the outcome.
        ReversalContainer empty = Screens.launch(ReversalContainer.class, ReversalContainer.createIntent(app));
        Screens.await(() -> empty.reversalErrorFragment != null && empty.reversalErrorFragment.isAdded());
        assertEquals("Operazione non eseguita", result(empty));

        pay(15.00);
        ReversalContainer screen = Screens.launch(ReversalContainer.class, ReversalContainer.createIntent(app));
        Screens.await(() -> screen.startFragment.lastOperation != null);
        screen.findViewById(R.id.reversal_1_go).performClick();
        Screens.await(() -> screen.reversalStep == 2 && screen.reversalReceiptFragment.isAdded());
        // the batch is closed meanwhile: the terminal refuses to reverse a closed operation
        AtomicReference<Object> closed = new AtomicReference<>();
        App.getInstance().pclService.fetchTerminalData(closed::set);
        // The batch must be closed before the confirmation, or the reversal would succeed.
        Screens.await(() -> closed.get() != null);
        screen.findViewById(R.id.reversal_2_confirm).performClick();
        Screens.await(() -> screen.reversalErrorFragment != null && screen.reversalErrorFragment.isAdded());
        assertEquals("Operazione non eseguita", result(screen));
    }

    @Test
    public void reversalInterruptedAtTheConfirmationIsRecoveredFromThePaymentScreen() {
        setUpTerminal();
        pay(30.00);
        // The activity is built through its controller so it can be destroyed at step 2, leaving
        // the reversal unconfirmed.
        ActivityController<ReversalContainer> controller =
                Robolectric.buildActivity(ReversalContainer.class, ReversalContainer.createIntent(app)).setup();
        ReversalContainer screen = controller.get();
        Screens.await(() -> screen.startFragment.lastOperation != null);
        screen.findViewById(R.id.reversal_1_go).performClick();
        Screens.await(() -> screen.reversalStep == 2);
        controller.pause().stop().destroy();

        PaymentContainer payment = Screens.launch(PaymentContainer.class, PaymentContainer.createIntent(app));
        // The payment screen finds the interrupted reversal during its initial request and starts
        // the recovery activity.
        Screens.await(() -> !payment.initialRequest);
        Intent recovery = shadowOf(payment).getNextStartedActivity();
        ReversalContainer recovered = Screens.launch(ReversalContainer.class, recovery);
        assertEquals(2, recovered.reversalStep);
        // The recovered record is the 30.00 payment: "000000003000".
        assertEquals("000000003000", recovered.reversalRecord.amount);
        Screens.await(() -> dialog(recovered) != null);
        assertEquals("Recuperato uno storno interrotto", dialogText(recovered));
        recovered.onPosConnected();
    }
}
