/*
 * Stand-in for the payment terminal and its native PCL libraries (a device, not rebuilt): it keeps
 * its state in memory and answers what the phone sends it from the content of each request. The
 * Robolectric shadows beside it route the native methods of PclService, SendConnectIpTerminals and
 * PclUtilities here.
 */
package stubs;

import com.alnolix.pclservice.PclService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInTerminal {

    /** Frames start with 0x1A then the command byte; encrypted frames with 0x40. */
    static final byte STX = 0x1A;
    static final byte SEALED = 0x40;
    public static final String ECR_VERSION = "61.00";
    public static final String MERCHANT = "000001234567890";
    public static final String ACQUIRER = "00000012345";
    public static final String PAN = "4111111111111111";
    public static final String CARD_LIMIT = "000000150000";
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
    private boolean starting;
    static final long LINK_DELAY_MS = 200;
    public volatile int connectionType = -1;
    public volatile String serialPort;
    private final ArrayDeque<byte[]> outbox = new ArrayDeque<>();
    public final List<Integer> bridges = new ArrayList<>();

    public String terminalId = "";
    public String slot = "0000";
    public String softwareVersion = "0100";
    public final List<Operation> operations = new ArrayList<>();
    public boolean updated;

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
    /** A terminal that takes frames and answers none (busy or hung). */
    public volatile boolean silent;
    /** How many lines its receipts print. */
    public int receiptLines = 7;

    /** The phone's PCL stack is started: the terminal comes up on its own worker thread. */
    synchronized void start(PclService pclService, int type, String port) {
        service = pclService;
        if (type >= 0) {
            connectionType = type;
            serialPort = port;
        }
        if (linked || starting)
            return;
        starting = true;
        new Thread(() -> {
            // the link takes a moment to come up
            try {
                Thread.sleep(LINK_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (!starting)
                    return;
                starting = false;
                linked = true;
            }
            pclService.notifyConnection(true);
        }, "terminal-link").start();
    }

    synchronized void disconnect() {
        PclService pclService = service;
        if (linked && pclService != null) {
            linked = false;
            new Thread(() -> pclService.notifyConnection(false), "terminal-link").start();
        }
        linked = false;
        starting = false;
        outbox.clear();
        bridges.clear();
    }

    public boolean isLinked() {
        return linked;
    }

    synchronized boolean send(byte[] frame) {
        if (!linked || frame.length < 2)
            return false;
        boolean sealed = frame[0] == SEALED;
        byte[] plain = sealed ? channel(frame, false) : frame;
        if (plain == null || plain[0] != STX)
            return false;
        if (silent)
            return true;
        for (byte[] reply : answer(plain))
            outbox.add(sealed ? channel(reply, true) : reply);
        return true;
    }

    synchronized byte[] poll() {
        return outbox.poll();
    }

    synchronized void flush() {
        outbox.clear();
    }

    /** The channel cipher: AES-128/CTR keyed by SHA-256 of the serial, 0x40, length, IV, data. */
    private static byte[] channel(byte[] frame, boolean seal) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(SERIAL.getBytes(StandardCharsets.US_ASCII));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec key = new SecretKeySpec(digest, 0, 16, "AES");
            if (!seal) {
                int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(frame, 3, 16));
                return cipher.doFinal(frame, 19, length);
            }
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(frame);
            byte[] out = new byte[19 + data.length];
            out[0] = SEALED;
            out[1] = (byte) (data.length >> 8);
            out[2] = (byte) data.length;
            System.arraycopy(iv, 0, out, 3, 16);
            System.arraycopy(data, 0, out, 19, data.length);
            return out;
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private List<byte[]> answer(byte[] frame) {
        int cmd = frame[1];
        String text = new String(frame, StandardCharsets.ISO_8859_1);
        switch (cmd) {
            case 14:
                return List.of(status());
            case 1:
                return List.of(reply(1, terminalId.isEmpty() ? "01" : "00"));
            case 7:
                return List.of(setTerminalId(text));
            case 4:
            case 46:
                return List.of(payment(text.substring(3, 15)));
            case 10:
                return List.of(operation(10, last(), "00"));
            case 5:
                return List.of(reversal());
            case 83:
                return ticket();
            case 11:
                return List.of(closeSession());
            case 36:
                return List.of(totals());
            case 80:
                return List.of(frame.length > 2 ? ipConfig(text) : reply(80, updated ? "00" : "01"));
            case 72:
                return List.of(reply(72, "00"));
            default:
                return List.of(reply(cmd, "99"));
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
        put(b, 56, "01." + softwareVersion.substring(2), 6);
        put(b, 62, ECR_VERSION, 6);
        put(b, 80, new SimpleDateFormat("yyMMddHHmm").format(now()), 10);
        put(b, 90, String.valueOf(operations.size()), 24);
        put(b, 114, slot, 4);
        put(b, 124, String.valueOf(batteryLevel / 10), 2);
        put(b, 126, terminalId.isEmpty() ? "00" : "05", 2);
        return b;
    }

    private byte[] setTerminalId(String frame) {
        String id = frame.substring(2, 10);
        if (!id.matches("\\d{8}"))
            return reply(7, "01");
        terminalId = id;
        slot = frame.substring(10, 30).trim();
        return reply(7, "00");
    }

    /** An operation: number, STAN, amount in cents, authorization, type (P payment, R reversal). */
    public static final class Operation {
        public final int number;
        public final String amount;
        public final String authorization;
        public final char type;
        public final String time;
        public boolean reversed;
        public boolean closed;

        Operation(int number, String amount, char type, Date time) {
            this.number = number;
            this.amount = amount;
            this.type = type;
            this.authorization = String.format("%06d", (number * 7919) % 1000000);
            this.time = new SimpleDateFormat("yyMMddHHmm").format(time);
        }
    }

    private Operation last() {
        return operations.isEmpty() ? null : operations.get(operations.size() - 1);
    }

    private byte[] payment(String amount) {
        if (!amount.matches("\\d{12}") || Long.parseLong(amount) == 0)
            return operation(4, null, "03");
        if (amount.compareTo(CARD_LIMIT) > 0)
            return operation(4, null, "20");
        Operation op = new Operation(operations.size() + 1, amount, 'P', now());
        operations.add(op);
        return operation(4, op, "00");
    }

    private byte[] reversal() {
        Operation target = null;
        for (int i = operations.size() - 1; i >= 0 && target == null; i--)
            if (operations.get(i).type == 'P' && !operations.get(i).reversed && !operations.get(i).closed)
                target = operations.get(i);
        if (target == null)
            return operation(5, null, "20");
        target.reversed = true;
        Operation op = new Operation(operations.size() + 1, target.amount, 'R', now());
        operations.add(op);
        return operation(5, op, "00");
    }

    /** The result of an operation in the layout that the phone reads (see unnamed.OperationResult). */
    private byte[] operation(int cmd, Operation op, String result) {
        byte[] b = new byte[128];
        Arrays.fill(b, (byte) ' ');
        b[0] = STX;
        b[1] = (byte) cmd;
        put(b, 2, op == null && "00".equals(result) ? "01" : result, 2);
        if (op == null) {
            put(b, 4, "0003", 4);
            put(b, 8, "000000000000", 12);
            put(b, 104, "20".equals(result) ? "OPERAZIONE NEGATA" : "transazione annullata 03", 24);
            return b;
        }
        put(b, 4, "0000", 4);
        put(b, 8, String.format("%06d", op.number), 6);
        put(b, 14, String.format("%06d", op.number), 6);
        put(b, 20, terminalId, 8);
        put(b, 28, MERCHANT, 15);
        put(b, 43, ACQUIRER, 11);
        put(b, 54, PAN, 19);
        put(b, 73, op.authorization, 6);
        put(b, 79, String.valueOf(op.type), 1);
        put(b, 80, op.amount, 12);
        put(b, 92, op.time, 10);
        put(b, 104, op.type == 'R' ? "STORNO ESEGUITO" : "PAGAMENTO ESEGUITO", 24);
        return b;
    }

    /** The receipt of the last operation: a 5-byte header, 24-character lines ending in '}', ESC. */
    private List<byte[]> ticket() {
        Operation op = last();
        if (op == null)
            return List.of(new byte[]{STX, 83, '0', '0', '0', 27});
        long cents = Long.parseLong(op.amount);
        String[] lines = {"ESERCENTE DI PROVA", "TERMINALE " + terminalId, op.type == 'R' ? "STORNO" : "PAGAMENTO",
                String.format("IMPORTO EUR %d,%02d", cents / 100, cents % 100), "AUT. " + op.authorization,
                "OPERAZIONE N. " + op.number, "ESITO: APPROVATO"};
        StringBuilder body = new StringBuilder();
        for (String line : Arrays.copyOf(lines, receiptLines))
            body.append(String.format("%-24s", line)).append('}');
        boolean signature = op.type == 'P' && op.amount.compareTo(CVM_LIMIT) > 0;
        String header = "\u001a\u0053" + "00" + (signature ? "1" : "0");
        return List.of((header + body + "\u001b").getBytes(StandardCharsets.ISO_8859_1));
    }

    private long openTotal() {
        long total = 0;
        for (Operation op : operations)
            if (!op.closed)
                total += op.type == 'P' ? Long.parseLong(op.amount) : -Long.parseLong(op.amount);
        return total;
    }

    private byte[] totals() {
        byte[] b = new byte[32];
        b[0] = STX;
        b[1] = 36;
        put(b, 2, "00", 2);
        put(b, 4, "0000" + SERIAL.substring(3), 16);
        put(b, 20, String.format("%012d", openTotal()), 12);
        return b;
    }

    private byte[] closeSession() {
        byte[] b = new byte[48];
        Arrays.fill(b, (byte) ' ');
        b[0] = STX;
        b[1] = 11;
        put(b, 2, "00", 2);
        put(b, 4, String.format("%012d", openTotal()), 12);
        Operation op = last();
        if (op != null) {
            put(b, 16, PAN, 16);
            put(b, 32, op.authorization, 16);
        }
        for (Operation o : operations)
            o.closed = true;
        return b;
    }

    /** TMS host set through the ECR channel: [2] SSL flag, [3..30) host, [30..35) port, [36..46) profile, [46..55) MID. */
    private byte[] ipConfig(String frame) {
        String host = frame.substring(3, 30).trim();
        String port = frame.substring(30, 35);
        if (host.isEmpty() || !port.matches("\\d{5}"))
            return reply(80, "01");
        tms.put("target", host);
        tms.put("port", String.valueOf(Integer.parseInt(port)));
        tms.put("currentSslProfile", frame.substring(36, 46).trim());
        tms.put("identifier", frame.substring(46, 55).trim());
        tms.put("ssl", frame.substring(2, 3));
        return reply(80, "00");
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
            Operation op = new Operation(operations.size() + 1, amount, 'P', now());
            operations.add(op);
            put(out, 38, "1", 1);
            put(out, 39, "4111********1111", 19);
            put(out, 58, String.format("%09d", op.number), 9);
            put(out, 67, amount.compareTo(CVM_LIMIT) > 0 ? "1" : "0", 1);
            put(out, 68, terminalId, 8);
        }
        return out;
    }
}
