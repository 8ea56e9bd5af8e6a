/*
 * Stand-in for the native PCL libraries of PclService: each native method is answered by the
 * in-memory StandInTerminal. Registered in robolectric.properties.
 */
package stubs;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TmsParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;

@Implements(PclService.class)
public class ShadowPclService extends ShadowService {

    @RealObject
    private PclService service;

    private static StandInTerminal terminal() {
        return StandInTerminal.get();
    }

    private static boolean ok(byte[] cRC) {
        if (cRC != null && cRC.length > 0)
            cRC[0] = 0;
        return terminal().isLinked();
    }

    private static boolean ko(byte[] cRC) {
        if (cRC != null && cRC.length > 0)
            cRC[0] = 1;
        return false;
    }

    @Implementation
    protected void StartPCLFromJNI(boolean log, boolean lLT, int typeCnx, String port) {
        terminal().start(service, typeCnx, port);
    }

    @Implementation
    protected String startServiceC(boolean log, boolean ip, boolean ssl) {
        terminal().start(service, ip ? 3 : -1, null);
        return "OK";
    }

    @Implementation
    protected String stopServiceC() {
        terminal().disconnect();
        return "OK";
    }

    @Implementation
    protected void StopPCLFromJNI() {
        terminal().disconnect();
    }

    @Implementation
    protected int stopPclC() {
        terminal().disconnect();
        return 0;
    }

    @Implementation
    protected boolean serverStatusC(byte[] status) {
        status[0] = (byte) (terminal().isLinked() ? 16 : 0);
        return true;
    }

    @Implementation
    protected boolean sendMessageC(byte[] msg, int size, int[] len) {
        byte[] frame = new byte[size];
        System.arraycopy(msg, 0, frame, 0, size);
        boolean sent = terminal().send(frame);
        len[0] = sent ? size : 0;
        return sent;
    }

    @Implementation
    protected boolean receiveMessageC(byte[] buf, int size, int[] len) {
        byte[] frame = terminal().isLinked() ? terminal().poll() : null;
        len[0] = 0;
        if (frame == null)
            return terminal().isLinked();
        len[0] = Math.min(size, frame.length);
        System.arraycopy(frame, 0, buf, 0, len[0]);
        return true;
    }

    @Implementation
    protected boolean flushMessagesC() {
        terminal().flush();
        return terminal().isLinked();
    }

    @Implementation
    protected int AddDynamicBridge(int appId, int psid) {
        return addBridge(appId);
    }

    @Implementation
    protected int AddDynamicBridgeLocal(int appId, int psid) {
        return addBridge(appId);
    }

    private static int addBridge(int port) {
        synchronized (terminal()) {
            if (!terminal().isLinked())
                return -1;
            if (!terminal().bridges.contains(port))
                terminal().bridges.add(port);
            return 0;
        }
    }

    @Implementation
    protected int SetExchangeWaitTime1us(int value) {
        return value > 0 && terminal().isLinked() ? 1 : 0;
    }

    @Implementation
    protected boolean doTransactionC(byte[] in, byte[] out) {
        if (!terminal().isLinked())
            return false;
        byte[] answer = terminal().transaction(in);
        if (answer[67] == '1' && service.getSignatureCapture(0, 0, 400, 200, 30000) == 0
                && service.getSignatureCaptureResult() != 0) {
            StandInTerminal.put(answer, 30, "00010001", 8);
            synchronized (terminal()) {
                terminal().operations.remove(terminal().operations.size() - 1);
            }
        }
        System.arraycopy(answer, 0, out, 0, Math.min(out.length, answer.length));
        terminal().lastInfo.put(1L, new String(answer, 30, 8, StandardCharsets.US_ASCII).getBytes());
        if (answer[30] == '0' && answer[31] == '0' && answer[32] == '0' && answer[33] == '0')
            printReceipt(new String(answer, 0, 12, StandardCharsets.US_ASCII));
        return true;
    }

    /** The terminal has no printer of its own: it prints the receipt on the phone. */
    private void printReceipt(String amount) {
        PclService pclService = service;
        new Thread(() -> {
            pclService.shouldStartReceipt((byte) 0);
            for (String line : new String[]{"TERMINALE " + terminal().terminalId, "IMPORTO " + amount, "APPROVATO"})
                pclService.shouldPrintText((line + "\0").getBytes(StandardCharsets.ISO_8859_1), (byte) 0, (byte) 0,
                        (char) 0, (byte) 0, (byte) 0);
            pclService.shouldCutPaper();
            pclService.shouldEndReceipt();
        }, "terminal-receipt").start();
    }

    @Implementation
    protected boolean doTransactionExC(byte[] in, byte[] out, int ctrl, byte[] xmlOut, long timeout, byte[] xmlIn,
                                       long[] xmlInLen) {
        boolean done = doTransactionC(in, out);
        byte[] xml = ("<result code=\"" + new String(out, 30, 4, StandardCharsets.US_ASCII) + "\"/>")
                .getBytes(StandardCharsets.US_ASCII);
        int n = Math.min(xml.length, xmlIn.length);
        System.arraycopy(xml, 0, xmlIn, 0, n);
        xmlInLen[0] = n;
        return done;
    }

    @Implementation
    protected boolean doUpdateC(long delay, byte[] cRC, TmsParam tmsParam) {
        // no update without a TMS host, nor on a low battery
        if (!terminal().isLinked() || !terminal().tms.containsKey("target") || terminal().batteryLevel < 20)
            return ko(cRC);
        synchronized (terminal()) {
            terminal().softwareVersion = String.format("%04d", Integer.parseInt(terminal().softwareVersion) + 1);
            terminal().updated = true;
        }
        return ok(cRC);
    }

    @Implementation
    protected boolean doTmsInstallC(byte[] cRC) {
        return ok(cRC);
    }

    @Implementation
    protected boolean doTmsCancelC(byte[] cRC) {
        return ok(cRC);
    }

    @Implementation
    protected boolean writeTmsParamC(TmsParam p, byte[] cRC) {
        if (!terminal().isLinked() || p.target == null || p.port == null || !p.port.matches("\\d{1,5}"))
            return ko(cRC);
        synchronized (terminal()) {
            terminal().tms.put("target", p.target);
            terminal().tms.put("port", p.port);
            if (p.identifier != null)
                terminal().tms.put("identifier", p.identifier);
            if (p.currentSslProfile != null)
                terminal().tms.put("currentSslProfile", p.currentSslProfile);
        }
        return ok(cRC);
    }

    @Implementation
    protected boolean readTmsParamC(TmsParam p, byte[] cRC) {
        if (!terminal().isLinked())
            return ko(cRC);
        synchronized (terminal()) {
            p.target = terminal().tms.get("target");
            p.port = terminal().tms.get("port");
            p.identifier = terminal().tms.get("identifier");
            p.currentSslProfile = terminal().tms.get("currentSslProfile");
            if (p.sslProfiles != null)
                for (int i = 0; i < p.sslProfiles.length && i < terminal().sslProfiles.length; i++)
                    p.sslProfiles[i] = terminal().sslProfiles[i];
            p.networkType = 1;
            p.version = TmsParam.TMS_PARAM_READ_VERSION_010000;
        }
        return ok(cRC);
    }

    @Implementation
    protected void enableLogC(boolean enable) {
    }

    @Implementation
    protected boolean getBatteryLevelC(int[] level) {
        level[0] = terminal().batteryLevel;
        return terminal().isLinked();
    }

    @Implementation
    protected boolean getFirmwareVersionC(byte[] data, int size) {
        StandInTerminal.put(data, 0, "BCR" + terminal().softwareVersion, size);
        return terminal().barcodeOpen;
    }

    @Implementation
    protected boolean getFullSerialNumberC(byte[] serial) {
        StandInTerminal.put(serial, 0, StandInTerminal.SERIAL + "\0", serial.length);
        return terminal().isLinked();
    }

    @Implementation
    protected boolean getLastInfoC(long apiId, byte[] cRC) {
        byte[] info = terminal().lastInfo.get(apiId);
        if (info == null)
            return ko(cRC);
        System.arraycopy(info, 0, cRC, 0, Math.min(cRC.length, info.length));
        return true;
    }

    @Implementation
    protected boolean getPrinterStatusC(byte[] status) {
        status[0] = (byte) (terminal().printerOpen ? 0 : PclService.CONNECT_KO);
        if (terminal().batteryLevel < 20)
            status[0] |= (byte) PclService.PRINTER_BAT_LOW;
        return terminal().isLinked();
    }

    @Implementation
    protected boolean getTerminalComponentsC(String fileName) {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(("8137000" + terminal().softwareVersion.substring(1) + " SPMCI\n3390" + terminal().softwareVersion
                    + " PAYMENT\n").getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            return false;
        }
        return terminal().isLinked();
    }

    @Implementation
    protected boolean getTerminalInfoC(byte[] info) {
        StandInTerminal.put(info, 0, "TERM", 4);
        StandInTerminal.put(info, 4, terminal().softwareVersion, 4);
        return terminal().isLinked();
    }

    @Implementation
    protected boolean getTerminalTimeC(byte[] time) {
        StandInTerminal.put(time, 0, new SimpleDateFormat("yyMMddHHmmss").format(terminal().now()), time.length);
        return terminal().isLinked();
    }

    @Implementation
    protected boolean setTerminalTimeC(byte[] time) {
        try {
            String text = new String(time, 0, 12, StandardCharsets.US_ASCII);
            terminal().clockOffset = new SimpleDateFormat("yyMMddHHmmss").parse(text).getTime() - System.currentTimeMillis();
        } catch (ParseException | IndexOutOfBoundsException e) {
            return false;
        }
        return terminal().isLinked();
    }

    @Implementation
    protected boolean getTerminalTimeZoneC(byte[] zone) {
        StandInTerminal.put(zone, 0, terminal().timeZone, zone.length);
        return terminal().isLinked();
    }

    @Implementation
    protected boolean setTerminalTimeZoneC(byte[] zone) {
        String text = new String(zone, StandardCharsets.US_ASCII).trim();
        if (!text.matches("[+-]\\d{4}"))
            return false;
        terminal().timeZone = text;
        return terminal().isLinked();
    }

    @Implementation
    protected boolean inputSimulC(byte[] keys) {
        return terminal().isLinked();
    }

    @Implementation
    protected boolean launchM2OSShortcutC(byte[] cRC) {
        return ok(cRC);
    }

    @Implementation
    protected boolean openBarcodeC(int timeout, byte[] cRC) {
        terminal().barcodeOpen = true;
        return ok(cRC);
    }

    @Implementation
    protected boolean closeBarcodeC(byte[] cRC) {
        if (!terminal().barcodeOpen)
            return ko(cRC);
        terminal().barcodeOpen = false;
        PclService pclService = service;
        new Thread(pclService::barcodeEventClose, "terminal-barcode").start();
        return ok(cRC);
    }

    /** The reader scans the code in front of it and reports it with its reader id. */
    public void scan(String code, String readerId) {
        if (StandInTerminal.get().barcodeOpen)
            new Thread(() -> service.barcodeEventExt(code.getBytes(StandardCharsets.US_ASCII),
                    readerId.getBytes(StandardCharsets.US_ASCII)), "terminal-barcode").start();
    }

    @Implementation
    protected boolean openPrinterC(byte[] cRC) {
        terminal().printerOpen = true;
        return ok(cRC);
    }

    @Implementation
    protected boolean closePrinterC(byte[] cRC) {
        terminal().printerOpen = false;
        return ok(cRC);
    }

    @Implementation
    protected boolean printTextC(byte[] text, byte[] cRC) {
        if (!terminal().printerOpen)
            return ko(cRC);
        int end = 0;
        while (end < text.length && text[end] != 0)
            end++;
        synchronized (terminal()) {
            terminal().paper.append(new String(text, 0, end, StandardCharsets.ISO_8859_1)).append('\n');
        }
        return ok(cRC);
    }

    @Implementation
    protected boolean setPrinterFontC(byte[] fontName, byte[] cRC) {
        terminal().font = new String(fontName, 0, fontName.length - 1, StandardCharsets.US_ASCII);
        return ok(cRC);
    }

    @Implementation
    protected boolean storeLogoC(String name, int logoSize, ByteBuffer buffer, int size, byte[] cRC) {
        byte[] logo = new byte[size];
        buffer.rewind();
        buffer.get(logo);
        terminal().logos.put(name, logo);
        return ok(cRC);
    }

    @Implementation
    protected boolean printLogoC(String name, byte[] cRC) {
        if (!terminal().printerOpen || !terminal().logos.containsKey(name))
            return ko(cRC);
        return ok(cRC);
    }

    @Implementation
    protected boolean printBitmapC(ByteBuffer bmp, int size, byte[] cRC) {
        // A 1-bit BMP: "BM" and a 62-byte header at least.
        if (!terminal().printerOpen || size < 62 || bmp.get(0) != 'B' || bmp.get(1) != 'M')
            return ko(cRC);
        terminal().bitmapsPrinted++;
        return ok(cRC);
    }

    @Implementation
    protected boolean powerOffTerminalC(int mode) {
        terminal().disconnect();
        return true;
    }

    @Implementation
    protected boolean resetTerminalC(int mode) {
        terminal().disconnect();
        terminal().start(service, -1, null);
        return true;
    }

    @Implementation
    protected boolean setBacklightLockC(int value, byte[] cRC) {
        return ok(cRC);
    }

    private static boolean setting(String name, int value, byte[] cRC) {
        if (!terminal().barcodeOpen)
            return ko(cRC);
        terminal().barcodeSettings.put(name, value);
        return ok(cRC);
    }

    @Implementation
    protected boolean bcrEnableSymbologiesC(int[] list, int length, byte[] cRC) {
        for (int i = 0; i < length; i++)
            setting("symbology" + list[i], 1, cRC);
        return terminal().barcodeOpen && ok(cRC);
    }

    @Implementation
    protected boolean bcrDisableSymbologiesC(int[] list, int length, byte[] cRC) {
        for (int i = 0; i < length; i++)
            setting("symbology" + list[i], 0, cRC);
        return terminal().barcodeOpen && ok(cRC);
    }

    @Implementation
    protected boolean bcrEnableTriggerC(int value, byte[] cRC) {
        return setting("trigger", value, cRC);
    }

    @Implementation
    protected boolean bcrSetGoodScanBeepC(int value, byte[] cRC) {
        return setting("goodScanBeep", value, cRC);
    }

    @Implementation
    protected boolean bcrSetImagerModeC(int value, byte[] cRC) {
        return setting("imagerMode", value, cRC);
    }

    @Implementation
    protected boolean bcrSetLightingModeC(int value, byte[] cRC) {
        return setting("lightingMode", value, cRC);
    }

    @Implementation
    protected boolean bcrSetNonVolatileModeC(int value, byte[] cRC) {
        return setting("nonVolatileMode", value, cRC);
    }

    @Implementation
    protected boolean bcrSetReaderModeC(int value, byte[] cRC) {
        return setting("readerMode", value, cRC);
    }

    @Implementation
    protected boolean bcrSetBeepC(int type, int value, byte[] cRC) {
        return setting("beep" + type, value, cRC);
    }

    @Implementation
    protected boolean bcrGetSettingsVersionC(byte[] version, int length) {
        Integer v = terminal().barcodeSettings.get("settingsVersion");
        StandInTerminal.put(version, 0, String.valueOf(v == null ? 0 : v), length);
        return terminal().barcodeOpen;
    }

    @Implementation
    protected boolean bcrSetSettingsVersionC(byte[] version, byte[] cRC) {
        try {
            return setting("settingsVersion",
                    Integer.parseInt(new String(version, StandardCharsets.US_ASCII).trim()), cRC);
        } catch (NumberFormatException e) {
            return ko(cRC);
        }
    }

    @Implementation
    protected boolean bcrSoftResetC(byte[] cRC) {
        if (!terminal().barcodeOpen)
            return ko(cRC);
        terminal().barcodeSettings.clear();
        return ok(cRC);
    }

    @Implementation
    protected boolean bcrStartScanC(byte[] cRC) {
        return setting("scanning", 1, cRC);
    }

    @Implementation
    protected boolean bcrStopScanC(byte[] cRC) {
        return setting("scanning", 0, cRC);
    }
}
