package com.alnolix.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.BackOffice;
import stubs.StandInTerminal;
import unnamed.NameResult;
import unnamed.PreferenceStore;
import unnamed.QueryResult;
import unnamed.ReceiptData;
import unnamed.RequestParams;
import unnamed.ExtraParams;

public class BackOfficeTest extends EngineHarness {

    private BackOffice backOffice;

    @Override
    @Before
    public void setUp() throws Exception {
        // Started before super.setUp, which calls backOfficeUrl and would fail on a null
        // backOffice.
        backOffice = BackOffice.start();
        backOffice.add(TERMINAL_ID, "negozio@example.com");
        super.setUp();
        // a new install: the terminal and the app know no terminal id yet
        StandInTerminal.get().terminalId = "";
        PreferenceStore.getInstance(app).writeString("Termid", "");
    }

    @Override
    protected String backOfficeUrl() {
        return backOffice.url("/trx");
    }

    @After
    public void stopBackOffice() {
        backOffice.stop();
    }

    private void pairAndStart() throws Exception {
        // Pairing must succeed before the terminal can be started; both answer 0.
        assertEquals(Integer.valueOf(0), EngineHarness.<Integer>call(cb -> pos.pairTerminal(TERMINAL_ID, "0001", cb)));
        assertEquals(Integer.valueOf(0), EngineHarness.<Integer>call(cb -> pos.startTerminal(1, cb)));
    }

    @Test
    public void anUnknownTerminalIsRefusedItsPairingAndTheMerchantSettings() throws Exception {
        // An id the back office does not know is refused with 2, and the terminal's id stays
        // empty.
        assertEquals(Integer.valueOf(2), EngineHarness.<Integer>call(cb -> pos.pairTerminal("1234", "0001", cb)));
        assertEquals("", StandInTerminal.get().terminalId);

        pairAndStart();
        backOffice.merchants.get(TERMINAL_ID).barcodeEnabled = true;
        // The barcode setting is read from the back office on each call. An unknown terminal id
        // answers false.
        assertTrue(call((unnamed.Callback<NameResult> cb) -> pos.checkMerchantConfig(TERMINAL_ID, cb)).barcodeEnabled);
        assertFalse(call((unnamed.Callback<NameResult> cb) -> pos.checkMerchantConfig("00000000", cb)).barcodeEnabled);
    }

    @Test
    public void validationTellsWhichUpdatesAreDue() throws Exception {
        pairAndStart();
        backOffice.posRelease = "01.01";
        assertEquals(Integer.valueOf(6), EngineHarness.<Integer>call(cb -> pos.sendMacisValidation(backOffice.url("/macis"), cb)));
        backOffice.appVersion = "1.1";
        assertEquals(Integer.valueOf(4), EngineHarness.<Integer>call(cb -> pos.sendMacisValidation("https://ignored", cb)));
    }

    private int sendReceipt(String email) throws Exception {
        return sendReceipt(email, new ExtraParams());
    }

    private int sendReceipt(String email, ExtraParams operation) throws Exception {
        RequestParams receipt = new RequestParams();
        receipt.email = email;
        // The bytes that a single stroke through (10, 20) produces on the signature pad.
        receipt.signature = new byte[]{-1, -1, -1, -1, 10, 0, 20, 0, -1, -1, -1, -1};
        return call((unnamed.Callback<Integer> cb) -> pos.processRequest(receipt, operation, new ReceiptData(), cb));
    }

    @Test
    public void receiptUploadIsKeptWhileTheServerIsAwayAndRefusedWithAWrongKey() throws Exception {
        pairAndStart();
        backOffice.available = false;
        assertEquals(0, call((unnamed.Callback<QueryResult> cb) -> pos.executePayment(20.00, cb)).resultCode);
        // With the back office away, sending answers 2 and keeps the receipt. The engine stays
        // busy until isNetworkReady finds the server again and uploads it.
        assertEquals(2, sendReceipt(""));
        assertTrue(pos.isBusy());
        backOffice.available = true;
        assertTrue(pos.isNetworkReady());
        assertFalse(pos.isBusy());
        assertEquals(1, backOffice.uploads.size());

        assertEquals(0, call((unnamed.Callback<QueryResult> cb) -> pos.executePayment(5.00, cb)).resultCode);
        ExtraParams memo = new ExtraParams();
        memo.memo = "Tavolo \"3\" & 4";
        assertEquals(0, sendReceipt("", memo));
        // The memo reaches the back office XML-escaped: each quote becomes &quot; and the
        // ampersand becomes &amp;.
        assertEquals("Tavolo &quot;3&quot; &amp; 4", backOffice.uploads.get(1).index.get("MemoMail"));

        assertEquals(0, call((unnamed.Callback<QueryResult> cb) -> pos.executePayment(5.00, cb)).resultCode);
        // Changing the first key part changes the MAC. The upload is refused with 1, and nothing
        // new is stored.
        PreferenceStore.getInstance(app).writeString("shared_post_transaction_id_1", "XXXXXXXX");
        assertEquals(1, sendReceipt(""));
        assertEquals(2, backOffice.uploads.size());
    }

    @Test
    public void reportPeriodsFollowTheOperationDatesAndResendsNeedAKnownOperation() throws Exception {
        pairAndStart();
        StringBuilder report = new StringBuilder();
        // Before any operation, the report answers 26.
        assertEquals(26, pos.loadDocument(3, TERMINAL_ID, report));
        // Operations dated 40 and 10 days back: type 3 covers both, type 2 only the later one, and
        // type 1 neither, so it answers 26.
        StandInTerminal.get().clockOffset = -40 * 86_400_000L;
        assertEquals(0, call((unnamed.Callback<QueryResult> cb) -> pos.executePayment(12.50, cb)).resultCode);
        sendReceipt("");
        StandInTerminal.get().clockOffset = -10 * 86_400_000L;
        assertEquals(0, call((unnamed.Callback<QueryResult> cb) -> pos.executePayment(7.00, cb)).resultCode);
        sendReceipt("");

        assertEquals(0, pos.loadDocument(3, TERMINAL_ID, report = new StringBuilder()));
        assertTrue(report.toString().contains("<Importo>1250</Importo>") && report.toString().contains("<Importo>700</Importo>"));
        assertEquals(0, pos.loadDocument(2, TERMINAL_ID, report = new StringBuilder()));
        assertFalse(report.toString().contains("<Importo>1250</Importo>"));
        assertTrue(report.toString().contains("<Importo>700</Importo>"));
        assertEquals(26, pos.loadDocument(1, TERMINAL_ID, new StringBuilder()));

        String operation = backOffice.uploads.get(0).code;
        // An operation number the back office does not know answers 1; a known operation under
        // another terminal id answers 97.
        assertEquals(Integer.valueOf(1), EngineHarness.<Integer>call(cb -> pos.writeOperationFile(TERMINAL_ID, "99999999", "cliente@example.com", cb)));
        assertEquals(Integer.valueOf(97), EngineHarness.<Integer>call(cb -> pos.writeOperationFile("87654321", operation, "cliente@example.com", cb)));
    }
}
