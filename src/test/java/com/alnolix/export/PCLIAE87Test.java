package com.alnolix.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.util.Set;

import stubs.StandInTerminal;
import unnamed.Callback;
import unnamed.DeviceInfo;
import unnamed.PreferenceStore;
import unnamed.QueryResult;
import unnamed.TerminalInfo;
import unnamed.TransactionData;

public class PCLIAE87Test extends EngineHarness {

    @Test
    public void bindingLinksTheTerminalAndUnbindingReleasesIt() throws Exception {
        assertTrue(pos.isReady());
        // Once settings are stored, a different key is refused with 2.
        assertEquals(2, pos.storeConnectionSettings("http://localhost:1/bo", "another key"));
        pos.unbindCore(app, listener);
        await(() -> !StandInTerminal.get().isLinked());
        assertFalse(pos.isReady());
        // Cleared so tearDown does not unbind a second time.
        pos = null;
    }

    @Test
    public void paymentIsSentWithItsAmountAndStored() throws Exception {
        QueryResult paid = call(cb -> pos.executePayment(12.50, cb));
        assertEquals(0, paid.resultCode);
        // 12.50 is sent as 12-digit cents: 000000001250.
        assertEquals("000000001250", paid.amount);
        assertEquals(TERMINAL_ID, paid.terminalId);
        assertEquals("ESERCENTE DI PROVA", paid.firstLine.trim());
        assertEquals("TERMINALE " + TERMINAL_ID, paid.secondLine.trim());
        assertEquals("000000001250", StandInTerminal.get().operations.get(0).amount);
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // The PAN is stored masked, except for its last four digits.
        assertEquals("***************1111", prefs.readString("PAN"));
        assertTrue(prefs.readString("Ticket").contains("value=\"IMPORTO EUR 12,50       \"/>"));
        assertTrue(prefs.readBoolean("shared_status_complete"));
        // Separators are removed, so either a comma or a dot as decimal mark compares equal.
        assertEquals("1250", prefs.readString("gFze9u4YAF4TBbgh").replace(",", "").replace(".", ""));

        // the receipt of the last payment must be sent before the next one
        assertEquals(98, call((Callback<QueryResult> cb) -> pos.executePayment(20.00, cb)).resultCode);
        // Marking the receipt as sent is what lets the next payment start.
        pos.core.operationDone = false;
        QueryResult second = call(cb -> pos.executePayment(20.00, cb));
        assertEquals(0, second.resultCode);
        assertNotEquals(paid.operationNumber, second.operationNumber);

        pos.core.operationDone = false;
        QueryResult declined = call(cb -> pos.executePayment(2000.00, cb));
        assertEquals(20, declined.resultCode);
        assertEquals(2, StandInTerminal.get().operations.size());
    }

    @Test
    public void aOneLineReceiptStillGivesThePaymentResult() throws Exception {
        StandInTerminal.get().receiptLines = 1;
        QueryResult paid = call(cb -> pos.executePayment(12.50, cb));
        assertEquals(0, paid.resultCode);
        assertEquals("ESERCENTE DI PROVA", paid.firstLine.trim());
        // With a single receipt line, the second line is empty, not null.
        assertEquals("", paid.secondLine);
    }

    @Test
    public void aSilentTerminalDoesNotHoldTheMainThread() throws Exception {
        StandInTerminal.get().silent = true;
        // without an answer the status exchange waits until the link drops
        Thread linkDrops = new Thread(() -> {
            try {
                Thread.sleep(3000);
                StandInTerminal.reset();
            } catch (InterruptedException ignored) {
            }
        });
        linkDrops.start();
        long start = System.nanoTime();
        // The CONNECTED broadcast starts the status exchange on the main thread. It must return
        // within 2 s, although the terminal stays silent and the link drops only after 3 s.
        app.sendBroadcast(new Intent("com.alnolix.pclservice.intent.action.STATE_CHANGED").putExtra("state", "CONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Interrupted so the late reset cannot hit a later test's terminal.
        linkDrops.interrupt();
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
    }

    @Test
    public void paymentOnAnotherTerminalIsRefused() throws Exception {
        PreferenceStore.getInstance(app).writeString("Termid", "87654321");
        // A stored id different from the terminal's is refused with 97 before anything reaches the
        // terminal.
        assertEquals(97, call((Callback<QueryResult> cb) -> pos.executePayment(12.50, cb)).resultCode);
        assertTrue(StandInTerminal.get().operations.isEmpty());
    }

    @Test
    public void lastOperationStatusTotalsAndTerminalData() throws Exception {
        call((Callback<QueryResult> cb) -> pos.executePayment(30.00, cb));
        pos.core.operationDone = false;

        // The last operation reads back as the 30.00 payment of type P.
        TerminalInfo last = call(pos::fetchOperationResult);
        assertEquals(0, last.resultCode);
        assertEquals("000000003000", last.amount);
        assertEquals("P", last.transactionType);
        pos.core.operationDone = false;

        DeviceInfo totals = call(pos::fetchConfig);
        assertEquals(0, totals.resultCode);
        assertEquals("000000003000", totals.amount);
        assertEquals(12, ((TerminalInfo) totals).deviceId.length());

        // The reversal acts on that payment. A second reversal finds nothing and answers 20.
        QueryResult reversal = call(pos::fetchOperationStatus);
        assertEquals(0, reversal.resultCode);
        assertEquals("R", reversal.transactionType);
        assertEquals("000000003000", reversal.amount);
        assertEquals(20, call(pos::fetchOperationStatus).resultCode);

        assertEquals(Integer.valueOf(1), call(pos::checkResponseCode));

        TransactionData close = call(pos::fetchTerminalData);
        assertEquals(0, close.resultCode);
        // After the reversal, the batch total at close is zero.
        assertEquals("000000000000", close.amount);
        assertEquals(TERMINAL_ID, pos.getInfo().terminalId);
    }

    @Test
    public void documentsRefuseAnotherTerminal() {
        StringBuilder lines = new StringBuilder();
        // A three-digit id is refused with 2, another terminal's id with 97, and unknown document
        // type 9 with 4.
        assertEquals(2, pos.loadDocument(1, "123", lines));
        assertEquals(97, pos.loadDocument(1, "87654321", lines));
        assertEquals(4, pos.loadDocument(9, TERMINAL_ID, lines));
    }

    @Test
    public void companionIsActivatedForABondedTerminal() throws Exception {
        // Adapter calls need the Bluetooth connect permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:03:81:AA:BB:CC")));
        // Only a bonded address on an enabled adapter answers 0. The stored pairing file is kept
        // either way.
        assertEquals(0, pos.activateCompanion("00:03:81:AA:BB:CC"));
        assertEquals(1, pos.activateCompanion("00:03:81:00:00:00"));
        shadowOf(adapter).setEnabled(false);
        assertEquals(1, pos.activateCompanion("00:03:81:AA:BB:CC"));
        assertNotNull(app.getFileStreamPath("pairing_addr.txt"));
    }
}
