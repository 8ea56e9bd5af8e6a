/*
 * Stand-in for the back office, a server that cannot be had: an HTTPS server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) speaking the protocol that TransactionHelper and its parsers read. Each
 * request is an operation line, then for the message builders' operations their Base64 body;
 * replies are comma-separated, "11" done, "10" refused, ending in ",END". Every answer is
 * computed from the request and what the server stored: activations, the MAC keys it issued, the
 * operations uploaded to it, the e-mails it was asked to send.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackOffice {

    /** The server's certificate and key, made by the build (pom.xml, keytool). */
    static final String KEYSTORE = "target/backoffice.p12";
    static final char[] PASSWORD = "backoffice".toCharArray();

    /** A merchant's terminal known to the back office. */
    public static final class Merchant {
        public final String terminalId;
        public final String mail;
        public boolean barcodeEnabled;
        public String slot;
        public byte[] key;

        public Merchant(String terminalId, String mail) {
            this.terminalId = terminalId;
            this.mail = mail;
        }
    }

    /** An operation uploaded with its receipt. */
    public static final class Upload {
        public final Map<String, String> index = new HashMap<>();
        public String signature;
        public final String code;

        Upload(String code) {
            this.code = code;
        }
    }

    public final Map<String, Merchant> merchants = new HashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    public final List<String[]> mails = new ArrayList<>();
    public volatile boolean available = true;
    public String appVersion = "1.0";
    public String posRelease = "01.00";
    public String tmsHost = "127.0.0.1";
    public int tmsPort = 7443;

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();

    private BackOffice(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1 and makes the JVM trust its certificate. */
    public static BackOffice start() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // as a device would once the back office's certificate is installed
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BackOffice backOffice = new BackOffice(server);
        server.createContext("/", backOffice::handle);
        server.start();
        return backOffice;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized Merchant add(String terminalId, String mail) {
        Merchant merchant = new Merchant(terminalId, mail);
        merchants.put(terminalId, merchant);
        return merchant;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = exchange.getRequestHeaders().getFirst("X-Key");
        String reply;
        synchronized (this) {
            reply = available ? answer(request, key) : null;
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 503 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String request, String key) {
        int newline = request.indexOf('\n');
        String line = newline < 0 ? request : request.substring(0, newline);
        String body = newline < 0 ? "" : new String(Base64.getMimeDecoder().decode(request.substring(newline + 1)),
                StandardCharsets.UTF_8);
        String[] fields = line.split(",", -1);
        switch (fields[0]) {
            case "wsActivate":
                return activate(fields);
            case "wsConfig":
                return startConfiguration(body);
            case "wsMerchant":
                return merchantConfiguration(fields);
            case "Termid":
                return terminalConfiguration(key);
            case "wsMacis":
                return validation(line.substring(line.indexOf(',') + 1));
            case "WsTrans":
                return upload(body);
            case "wsReport":
                return report(body);
            case "wsMail":
                return mail(body);
            default:
                return "10,END";
        }
    }

    private String activate(String[] fields) {
        Merchant merchant = fields.length == 3 ? merchants.get(fields[1]) : null;
        if (merchant == null)
            return "10,END";
        merchant.slot = fields[2];
        String[] reply = new String[25];
        Arrays.fill(reply, "");
        reply[0] = "11";
        reply[1] = "Termid=" + merchant.terminalId;
        reply[2] = "Slot=" + merchant.slot;
        reply[3] = merchant.mail;
        reply[6] = "URL1" + url("/trx");
        reply[7] = "URL2" + url("/trx");
        reply[8] = "URL3" + url("/mail");
        reply[9] = "URL4" + url("/report");
        reply[10] = "URL5" + url("/sms");
        reply[11] = "URL6" + url("/merchant");
        reply[12] = "URL7" + "NEGOZIO";
        return String.join(",", reply) + ",END";
    }

    private String startConfiguration(String xml) {
        Merchant merchant = merchants.get(value(xml, "Termid"));
        if (merchant == null || merchant.slot == null)
            return "10,END";
        merchant.key = new byte[24];
        random.nextBytes(merchant.key);
        return "11," + merchant.terminalId + "," + Base64.getEncoder().encodeToString(merchant.key) + ",END";
    }

    private String merchantConfiguration(String[] fields) {
        Merchant merchant = fields.length == 2 ? merchants.get(fields[1]) : null;
        if (merchant == null || merchant.key == null)
            return "10,END";
        return "11,[{\"data\":{\"isBarcodeEnabled\":\"" + merchant.barcodeEnabled + "\"}}],END";
    }

    private String terminalConfiguration(String terminalId) {
        Merchant merchant = terminalId == null ? null : merchants.get(terminalId);
        if (merchant == null || merchant.key == null)
            return terminalId + ",10,END";
        return terminalId + ",11,SSL FLAG 0,IP/URL " + tmsHost + ",Porta " + tmsPort + ",Identifier "
                + terminalId + ",SSLProfile PROFILE1,Messaggio Aggiornamento disponibile,END";
    }

    private String validation(String message) {
        Merchant merchant = merchants.get(value(message, "Termid"));
        if (merchant == null || merchant.key == null || !macValid(message, merchant.key))
            return "10,END";
        char pos = value(message, "PosSwRelease").compareTo(posRelease) < 0 ? '1' : '0';
        char app = value(message, "AppSwRelease").compareTo(appVersion) < 0 ? '1' : '0';
        return "11,<updtpos>" + pos + "</updtpos><updtapp>" + app + "</updtapp>,END";
    }

    private String upload(String stream) {
        String document = between(stream, "<msg>", "<Signature>");
        Merchant merchant = merchants.get(value(document, "Termid"));
        if (merchant == null || merchant.key == null || !macValid(stream, merchant.key))
            return "10,END";
        Upload upload = new Upload(String.format("%08d", uploads.size() + 1));
        Matcher index = Pattern.compile("<index id=\"([^\"]*)\" value=\"([^\"]*)\"/>").matcher(document);
        while (index.find())
            upload.index.put(index.group(1), index.group(2));
        upload.signature = between(stream, "<Sign>", "</Sign>");
        uploads.add(upload);
        return "11,stored," + merchant.terminalId + "," + upload.index.get("OperationNumber") + "," + upload.code
                + ",0,END";
    }

    private String report(String stream) {
        Merchant merchant = merchants.get(value(stream, "Termid"));
        if (merchant == null || merchant.key == null || !macValid(stream, merchant.key))
            return "10,END";
        String search = value(stream, "CodiceRicerca");
        // 1 the week, 2 the month (by the operation's timestamp), 3 the last fifty
        Calendar from = Calendar.getInstance();
        from.add("1".equals(search) ? Calendar.DAY_OF_MONTH : Calendar.MONTH, "1".equals(search) ? -7 : -1);
        List<Upload> operations = new ArrayList<>();
        for (Upload upload : uploads) {
            Date done = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(upload.index.getOrDefault("Timestamp", ""), new ParsePosition(0));
            if (merchant.terminalId.equals(upload.index.get("Termid"))
                    && ("3".equals(search) || done != null && !done.before(from.getTime())))
                operations.add(upload);
        }
        if (operations.isEmpty())
            return "26,END";
        int count = "3".equals(search) ? Math.min(50, operations.size()) : operations.size();
        StringBuilder xml = new StringBuilder("<document_class><parameters>");
        xml.append("<index id=\"Termid\" value=\"").append(merchant.terminalId).append("\"/>");
        xml.append("<index id=\"CodiceRicerca\" value=\"").append(search).append("\"/>");
        xml.append("<index id=\"mailmerchant\" value=\"").append(merchant.mail).append("\"/>");
        xml.append("</parameters><transactions>");
        Map<String, Long> totals = new HashMap<>();
        for (Upload op : operations.subList(operations.size() - count, operations.size())) {
            String amount = op.index.getOrDefault("gFze9u4YAF4TBbgh", "0");
            String acquirer = op.index.get("AcquirerID");
            xml.append("<Transaction><Data-ora>").append(op.index.get("Timestamp"))
                    .append("</Data-ora><Esito>").append(op.index.get("OperationResult"))
                    .append("</Esito><Importo>").append(amount)
                    .append("</Importo><idOp>").append(op.code)
                    .append("</idOp><Acquirer>").append(acquirer)
                    .append("</Acquirer><Operazione>").append(op.index.get("CardType"))
                    .append("</Operazione><PAN>").append(op.index.get("PAN"))
                    .append("</PAN><Firma>").append(op.signature.isEmpty() ? "0" : "1")
                    .append("</Firma><OpNumber>").append(op.index.get("OperationNumber"))
                    .append("</OpNumber><AutNumber>").append(op.index.get("AuthorizationNumber"))
                    .append("</AutNumber></Transaction>");
            totals.merge(acquirer, Long.parseLong(amount.isEmpty() ? "0" : amount), Long::sum);
        }
        xml.append("</transactions><totals>");
        for (Map.Entry<String, Long> total : totals.entrySet())
            xml.append("<total><Acquirer>").append(total.getKey()).append("</Acquirer><tot>")
                    .append(total.getValue()).append("</tot></total>");
        xml.append("</totals><SQL>").append(operations.size()).append(" rows</SQL></document_class>");
        return "11," + xml + ",END";
    }

    private String mail(String stream) {
        Merchant merchant = merchants.get(value(stream, "Termid"));
        if (merchant == null || merchant.key == null || !macValid(stream, merchant.key))
            return "10,END";
        String operation = value(stream, "idOP");
        String address = value(stream, "mail");
        boolean known = false;
        for (Upload upload : uploads)
            known |= upload.code.equals(operation);
        if (!known || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return "10,END";
        mails.add(new String[]{merchant.terminalId, operation, address});
        return "11,END";
    }

    private static String value(String xml, String id) {
        Matcher m = Pattern.compile("<index id=\"" + id + "\" value=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String between(String text, String from, String to) {
        int start = text.indexOf(from), end = text.indexOf(to, start + 1);
        return start < 0 || end < 0 ? "" : text.substring(start + from.length(), end);
    }

    /** The MAC of the <msg> element: SHA-256, 3DES-CBC with zero IV, bytes 24..32 in hex. */
    private static boolean macValid(String text, byte[] key) {
        int start = text.indexOf("<msg>"), end = text.indexOf("</msg>");
        String mac = between(text, "<mac>", "</mac>");
        if (start < 0 || end < 0 || mac.isEmpty())
            return false;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.substring(start, end + 6).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            byte[] sealed = cipher.doFinal(digest);
            StringBuilder hex = new StringBuilder();
            for (int i = 24; i < 32; i++)
                hex.append(String.format("%02x", sealed[i]));
            return hex.toString().equals(mac);
        } catch (Exception e) {
            return false;
        }
    }
}
