package com.alnolix.pclservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ShadowPclService;
import stubs.StandInTerminal;

@RunWith(RobolectricTestRunner.class)
public class PclServiceTest {

    private static final String FILE = "pairing_addr.txt";
    private Application app;
    private ServiceController<PclService> controller;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        StandInTerminal.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
        filter.addAction(PclService.ACTION_BARCODE_EVENT);
        filter.addAction(PclService.ACTION_BARCODE_CLOSED);
        app.registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private PclService bind(String companion) throws Exception {
        try (FileOutputStream out = app.openFileOutput(FILE, 0)) {
            out.write(companion.getBytes(StandardCharsets.US_ASCII));
        }
        Intent intent = new Intent(app, PclService.class)
                .putExtra("PACKAGE_NAME", app.getPackageName())
                .putExtra("FILE_NAME", FILE)
                .putExtra("FOREGROUND", false);
        controller = Robolectric.buildService(PclService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        return ((PclService.LocalBinder) binder).getService();
    }

    private String lastState() {
        String state = null;
        for (Intent i : broadcasts)
            if ("com.alnolix.pclservice.intent.action.STATE_CHANGED".equals(i.getAction()))
                state = i.getStringExtra("state");
        return state;
    }

    private PclService connected() throws Exception {
        PclService service = bind("00:03:81:12:34:56");
        await(() -> "CONNECTED".equals(lastState()));
        return service;
    }

    @Test
    public void serialCompanionStartsTheNativeLinkOnItsPort() throws Exception {
        bind("/dev/ttyS1 DESK");
        await(() -> "CONNECTED".equals(lastState()));
        assertEquals(2, StandInTerminal.get().connectionType);
        assertEquals("/dev/ttyS1", StandInTerminal.get().serialPort);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutCompanionTheServiceWaitsAndRefusesCalls() throws Exception {
        PclService service = bind("");
        int[] len = new int[1];
        assertFalse(service.sendMessage(new byte[]{0x1A, 14}, len));
        assertEquals(-101, service.addDynamicBridge(6000, 1));
        assertFalse(StandInTerminal.get().isLinked());

        // the companion is activated later: the waiting thread connects
        try (FileOutputStream out = app.openFileOutput(FILE, 0)) {
            out.write("00:03:81:12:34:56".getBytes(StandardCharsets.US_ASCII));
        }
        await(() -> "CONNECTED".equals(lastState()));
        assertTrue(service.sendMessage(new byte[]{0x1A, 14}, len));
    }

    @Test
    public void aSecondStartReplacesTheUsbDriverThread() throws Exception {
        try (FileOutputStream out = app.openFileOutput(FILE, 0)) {
            out.write(StandInTerminal.NAME.getBytes(StandardCharsets.US_ASCII));
        }
        Intent intent = new Intent(app, BluetoothService.class)
                .putExtra("PACKAGE_NAME", app.getPackageName())
                .putExtra("FILE_NAME", FILE);
        ServiceController<BluetoothService> usb = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
        ComDriverThread first = BluetoothService.mComDriverThread;
        usb.startCommand(0, 2);
        first.join(3000);
        assertFalse(first.isAlive());
        usb.destroy();
    }

    @Test
    public void fileSharingErrnoStatusKeepsItsValue() {
        assertEquals(PCLFileSharingResult.PCLFileSharingResultErrno, PCLFileSharingResult.get(-2));
        assertEquals(-2, PCLFileSharingResult.get(-2).getValue());
        assertEquals(PCLFileSharingResult.PCLFileSharingResultInternalResourceError, PCLFileSharingResult.get(-10000));
    }

    @Test
    public void framesAreAnsweredByTheTerminal() throws Exception {
        PclService service = connected();
        int[] len = new int[1];
        byte[] payment = "\u001a\u0004\u0003000000001250".getBytes(StandardCharsets.US_ASCII);
        assertTrue(service.sendMessage(payment, len));
        assertEquals(payment.length, len[0]);

        byte[] answer = new byte[255];
        assertTrue(service.receiveMessage(answer, len));
        String text = new String(answer, 0, len[0], StandardCharsets.US_ASCII);
        assertEquals(4, answer[1]);
        assertEquals("000000001250", text.substring(80, 92));

        // a flushed answer is gone
        service.sendMessage(new byte[]{0x1A, 14}, len);
        assertTrue(service.flushMessages());
        assertTrue(service.receiveMessage(answer, len));
        assertEquals(0, len[0]);

        assertEquals(0, service.addDynamicBridge(6000, 1));
        assertEquals(0, service.addDynamicBridgeLocal(6002, 1));
        assertEquals(List.of(6000, 6002), StandInTerminal.get().bridges);
    }

    @Test
    public void tmsParametersReadBackAndUpdateInstalls() throws Exception {
        PclService service = connected();
        byte[] rc = new byte[4];
        assertFalse("no TMS host yet", service.doUpdate(rc));

        assertTrue(service.tmsWriteParam("10.1.2.3", "443", "MID0001", "PROFILE2", rc));
        String[] target = new String[1], port = new String[1], profile = new String[1];
        String[] sslProfiles = new String[2], current = new String[1];
        assertTrue(service.tmsReadParam(target, port, profile, sslProfiles, current, rc));
        assertEquals("10.1.2.3", target[0]);
        assertEquals("443", port[0]);
        assertEquals("MID0001", profile[0]);
        assertEquals("PROFILE2", current[0]);
        assertArrayEquals(new String[]{"PROFILE1", "PROFILE2"}, sslProfiles);

        assertFalse(service.tmsReadParam(target, port, profile, null, current, rc));
        assertFalse(service.tmsWriteParam("10.1.2.3", "port", "MID0001", null, rc));

        byte[] version = new byte[4];
        assertTrue(service.getSPMCIVersion(version));
        assertTrue(service.doUpdate(rc));
        assertEquals(0, rc[0]);
        byte[] updated = new byte[4];
        assertTrue(service.getSPMCIVersion(updated));
        assertEquals(Integer.parseInt(new String(version)) + 1, Integer.parseInt(new String(updated)));
    }

    @Test
    public void printerPrintsTextLogoAndBitmap() throws Exception {
        PclService service = connected();
        byte[] rc = new byte[4];
        assertFalse("printer closed", service.printText("x", rc));
        assertTrue(service.openPrinter(rc));
        assertTrue(service.setPrinterFont(Fonts.ISO8859_1.ordinal(), rc));
        assertEquals("/SYSTEM/ISO1.SGN", StandInTerminal.get().font);
        assertFalse("unknown font", service.setPrinterFont(99, rc));
        assertTrue(service.printText("Totale 12,50", rc));
        assertEquals("Totale 12,50\n", StandInTerminal.get().paper.toString());

        assertFalse("logo not stored", service.printLogo("LOGO", rc));
        assertFalse("name too long", service.printLogo("LOGONAME9", rc));

        Bitmap bitmap = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        assertTrue(service.printBitmapObject(bitmap, rc));
        assertEquals(1, StandInTerminal.get().bitmapsPrinted);
        byte[] bmp = PclService.convertBitmapToByteArray(bitmap);
        // 62-byte header, then 4 rows of 4 bytes: 10 white pixels are bits 1 of the first 10
        assertEquals(62 + 16, bmp.length);
        assertEquals((byte) 0xFF, bmp[62]);
        assertEquals((byte) 0xC0, bmp[63]);

        byte[] status = new byte[1];
        assertTrue(service.isPrinterConnected(status));
        assertEquals(1, status[0]);
        assertTrue(service.closePrinter(rc));
        assertTrue(service.isPrinterConnected(status));
        assertEquals(0, status[0]);
    }

    @Test
    public void barcodeReaderReportsScansAndClose() throws Exception {
        PclService service = connected();
        byte[] rc = new byte[4];
        assertFalse("reader closed", service.bcrSetReaderMode(1, rc));
        assertTrue(service.openBarcode(rc));
        assertTrue(service.bcrEnableSymbologies(new int[]{Symbologies.ICBarCode_AllSymbologies.toInt()}, 1, rc));
        assertEquals(Integer.valueOf(1), StandInTerminal.get().barcodeSettings.get("symbology74"));
        assertFalse(StandInTerminal.get().barcodeSettings.containsKey("symbology75"));
        assertEquals("ICBarCode_QRCode", service.bcrSymbologyToText(41));
        assertEquals("ICBarCode_Unknown", service.bcrSymbologyToText(14));

        ShadowPclService shadow = Shadow.extract(service);
        shadow.scan("8001234567890", "F");
        await(() -> broadcasts.stream().anyMatch(i -> PclService.ACTION_BARCODE_EVENT.equals(i.getAction())));
        Intent scan = broadcasts.stream().filter(i -> PclService.ACTION_BARCODE_EVENT.equals(i.getAction()))
                .findFirst().get();
        assertEquals("8001234567890", new String(scan.getByteArrayExtra(PclService.EXTRA_BARCODE)));
        assertEquals(Symbologies.ICBarCode_EAN13.toInt(), scan.getIntExtra(PclService.EXTRA_BARCODE_SYMBOLOGY, 0));

        assertTrue(service.closeBarcode(rc));
        await(() -> broadcasts.stream().anyMatch(i -> PclService.ACTION_BARCODE_CLOSED.equals(i.getAction())));
    }

    @Test
    public void terminalClockIsSetAndReadBack() throws Exception {
        PclService service = connected();
        assertTrue(service.setTerminalTime("300101120000".getBytes(StandardCharsets.US_ASCII)));
        byte[] time = new byte[12];
        assertTrue(service.getTerminalTime(time));
        assertEquals("3001011200", new String(time, 0, 10, StandardCharsets.US_ASCII));
        assertFalse(service.setTerminalTimeZone("Europe".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void transactionIsAuthorisedAndItsReceiptPrintedOnThePhone() throws Exception {
        PclService service = connected();
        List<String> printed = new ArrayList<>();
        service.registerCallback(new Receipt(printed));

        TransactionIn in = new TransactionIn();
        assertTrue(in.setAmount("000000001250"));
        in.setCurrencyCode("978");
        in.setOperation(TransactionIn.OperationType.OPERATION_DEBIT.toString());
        TransactionOut out = new TransactionOut();
        assertTrue(service.doTransaction(in, out));
        assertEquals("0000", out.getC3Error());
        assertEquals("000000001250", out.getAmount());
        await(() -> printed.contains("end"));
        assertEquals(List.of("start", "TERMINALE", "IMPORTO 000000001250", "APPROVATO", "cut", "end"),
                printed);

        byte[] info = new byte[8];
        assertTrue(service.getLastInfo(API_ID.DO_TRANSACTION, info));
        assertEquals("00000000", new String(info));

        TransactionOut refused = new TransactionOut();
        TransactionIn zero = new TransactionIn();
        zero.setAmount("000000000000");
        zero.setOperation(TransactionIn.OperationType.OPERATION_DEBIT.toString());
        assertTrue(service.doTransaction(zero, refused));
        assertEquals("0001", refused.getC3Error());
    }

    @Test
    public void signatureAboveTheLimitIsCapturedOnThePhone() throws Exception {
        PclService service = connected();
        List<String> events = new ArrayList<>();
        Bitmap signature = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        service.registerCallback(new Receipt(events) {
            @Override
            public void shouldDoSignatureCapture(int x, int y, int width, int height, int timeoutMs) {
                events.add("sign");
                service.submitSignatureWithImage(signature);
            }
        });
        TransactionIn in = new TransactionIn();
        in.setAmount("000000009900");
        in.setOperation(TransactionIn.OperationType.OPERATION_DEBIT.toString());
        TransactionOut out = new TransactionOut();
        boolean[] done = new boolean[1];
        Thread payment = new Thread(() -> done[0] = service.doTransaction(in, out));
        payment.start();
        await(() -> done[0]);
        assertEquals("sign", events.get(0));
        assertEquals("0000", out.getC3Error());
        assertNotNull(service.getSignatureCaptureBitmap());
        await(() -> events.contains("end"));

        // refused signature: the terminal declines
        service.registerCallback(new Receipt(events) {
            @Override
            public void shouldDoSignatureCapture(int x, int y, int width, int height, int timeoutMs) {
                service.setSignatureCaptureResult(1);
            }
        });
        TransactionOut declined = new TransactionOut();
        done[0] = false;
        new Thread(() -> done[0] = service.doTransaction(in, declined)).start();
        await(() -> done[0]);
        assertEquals("0001", declined.getC3Error());
        assertEquals(1, StandInTerminal.get().operations.size());
    }

    private static class Receipt implements IPclServiceCallback {
        final List<String> out;

        Receipt(List<String> out) {
            this.out = out;
        }

        public void shouldFeedPaper(int lines) {
        }

        public void shouldCutPaper() {
            out.add("cut");
        }

        public void shouldPrintRawText(byte[] text, byte charset, byte font, byte justification, byte width,
                                       byte height, byte underline, byte bold) {
        }

        public void shouldPrintText(String text, byte font, byte justification, byte width, byte height,
                                    byte underline, byte bold) {
            out.add(text.trim());
        }

        public void shouldPrintImage(Bitmap image, byte job) {
        }

        public void shouldDoSignatureCapture(int x, int y, int width, int height, int timeoutMs) {
        }

        public void shouldAddSignature() {
        }

        public int shouldStartReceipt(byte type) {
            out.add("start");
            return 0;
        }

        public int shouldEndReceipt() {
            out.add("end");
            return 0;
        }

        public void signatureTimeoutExceeded() {
        }
    }
}
