/*
 * Stand-in for the payment terminal and its native PCL libraries (a device, not rebuilt): it keeps
 * its state in memory and answers what the phone sends it from the content of each request. The
 * Robolectric shadows beside it route the native methods of PclService, SendConnectIpTerminals and
 * PclUtilities here.
 */
package stubs;

import com.alnolix.pclservice.PclService;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInTerminal {

    /** Frames that the terminal sends first: 0x1A then the command byte they answer. */
    static final byte STX = 0x1A;
    public static final String SERIAL = "SN0000012345678";
    public static final String MODEL = "DESK SMART";
    public static final String NAME = "DESK5000";
    public static final String CVM_LIMIT = "000000005000";

    private static StandInTerminal instance = new StandInTerminal();

    public static synchronized StandInTerminal get() {
        return instance;
    }

    /** A new terminal, as out of the box. */
    public static synchronized void reset() {
        instance.disconnect();
        instance = new StandInTerminal();
    }

    private volatile PclService service;
    private volatile boolean linked;
    public volatile int connectionType = -1;
    public volatile String serialPort;
    private final ArrayDeque<byte[]> outbox = new ArrayDeque<>();
    public final List<Integer> bridges = new ArrayList<>();

    public String terminalId = "00000000";
    public String slot = "0000";
    public String softwareVersion = "0100";
    public final List<String> operations = new ArrayList<>();
    private int ticketNumber;

    public final Map<String, String> tms = new HashMap<>();
    public String[] sslProfiles = {"PROFILE1", "PROFILE2"};
    public boolean printerOpen;
    public final StringBuilder paper = new StringBuilder();
    public int bitmapsPrinted;
    public final Map<String, byte[]> logos = new HashMap<>();
    public String font = "/SYSTEM/ISO15.SGN";
    public boolean barcodeOpen;
    public final Map<String, Integer> barcodeSettings = new HashMap<>();
    public int batteryLevel = 87;
    public long clockOffset;
    public String timeZone = "+0100";
    public final Map<Long, byte[]> lastInfo = new HashMap<>();

    /** The phone's PCL stack is started: the terminal comes up on its own worker thread. */
    synchronized void start(PclService pclService, int type, String port) {
        service = pclService;
        if (type >= 0) {
            connectionType = type;
            serialPort = port;
        }
        if (linked)
            return;
        linked = true;
        new Thread(() -> pclService.notifyConnection(true), "terminal-link").start();
    }

    synchronized void disconnect() {
        PclService pclService = service;
        if (linked && pclService != null) {
            linked = false;
            new Thread(() -> pclService.notifyConnection(false), "terminal-link").start();
        }
        linked = false;
        outbox.clear();
        bridges.clear();
    }

    public boolean isLinked() {
        return linked;
    }

    synchronized boolean send(byte[] frame) {
        if (!linked || frame.length < 2 || frame[0] != STX)
            return false;
        outbox.add(answer(frame));
        return true;
    }

    synchronized byte[] poll() {
        return outbox.poll();
    }

    synchronized void flush() {
        outbox.clear();
    }

    private byte[] answer(byte[] frame) {
        int cmd = frame[1];
        switch (cmd) {
            case 14:
                return status();
            case 4:
                return payment(new String(frame, 3, 12, StandardCharsets.US_ASCII));
            case 10:
                return lastResult();
            default:
                return reply(cmd, "1");
        }
    }

    private byte[] status() {
        byte[] b = new byte[128];
        Arrays.fill(b, (byte) ' ');
        b[0] = STX;
        b[1] = 14;
        b[2] = 5;
        put(b, 3, SERIAL, 15);
        put(b, 18, MODEL, 30);
        put(b, 48, terminalId, 8);
        put(b, 56, "01." + softwareVersion.substring(0, 2), 6);
        put(b, 62, "08.55", 6);
        put(b, 80, new SimpleDateFormat("yyMMddHHmm").format(now()), 10);
        put(b, 90, String.valueOf(ticketNumber), 24);
        put(b, 114, slot, 4);
        put(b, 124, String.valueOf(batteryLevel / 10), 2);
        put(b, 126, operations.isEmpty() ? "05" : "06", 2);
        return b;
    }

    private byte[] payment(String amount) {
        if (!amount.matches("\\d{12}") || Long.parseLong(amount) == 0)
            return reply(4, "1");
        ticketNumber++;
        String operation = String.format("%06d%s%s", ticketNumber, amount, "00");
        operations.add(operation);
        return reply(4, "0" + operation);
    }

    private byte[] lastResult() {
        if (operations.isEmpty())
            return reply(10, "1");
        return reply(10, "0" + operations.get(operations.size() - 1));
    }

    private static byte[] reply(int cmd, String body) {
        byte[] b = new byte[2 + body.length()];
        b[0] = STX;
        b[1] = (byte) cmd;
        put(b, 2, body, body.length());
        return b;
    }

    static void put(byte[] b, int offset, String value, int length) {
        byte[] v = value.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(v, 0, b, offset, Math.min(length, v.length));
    }

    Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    /** Payment through the transaction call: authorises the amount of the 384-byte request. */
    synchronized byte[] transaction(byte[] in) {
        byte[] out = new byte[512];
        Arrays.fill(out, (byte) ' ');
        String amount = new String(in, 0, 12, StandardCharsets.US_ASCII);
        String operation = new String(in, 30, 1, StandardCharsets.US_ASCII);
        System.arraycopy(in, 0, out, 0, 15);
        boolean valid = amount.matches("\\d{12}") && Long.parseLong(amount) > 0
                && ("C".equals(operation) || "D".equals(operation));
        put(out, 30, valid ? "0000" : "0001", 4);
        put(out, 34, valid ? "0000" : "0001", 4);
        if (valid) {
            ticketNumber++;
            operations.add(String.format("%06d%s%s", ticketNumber, amount, operation));
            put(out, 38, "1", 1);
            put(out, 39, "4111********1111", 19);
            put(out, 58, String.format("%09d", ticketNumber), 9);
            put(out, 67, amount.compareTo(CVM_LIMIT) > 0 ? "1" : "0", 1);
            put(out, 68, terminalId, 8);
        }
        return out;
    }
}
