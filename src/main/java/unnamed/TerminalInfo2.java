/*
 * Gathers terminal identity and version fields from a TerminalStatus and the running platform.
 * buildXml writes them into a fixed XML record, Base64-encodes it and stores the result in a
 * static field shared by all instances. buildXml returns the constant "wsConfig" in every case.
 * getEncodedXml only reads that field, so buildXml must run first.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TerminalInfo2 {
    public String terminalId;
    public String serialNumber;
    public String smartId;
    public String timestamp;
    public String swRelease;
    public String appSwRelease;
    public String osVersion;
    public String partNumber;
    public String result;
    public String platform;

    /**
     * Latest encoded record from any instance; null until some buildXml succeeds.
     */
    public static String lastEncodedXml;

    public TerminalInfo2( TerminalStatus terminalStatus, String aAppSwRelease, String aSmartId ) {
        // dateTime is read as ten digits yyMMddHHmm and rewritten as dd/MM/yyyy HH:mm:ss, with
        // seconds always 00.
        this.timestamp = formatDate(terminalStatus.dateTime);
        // Starts empty, so the Esito element carries an empty value.
        this.result = "";
        this.terminalId = terminalStatus.terminalId;
        this.swRelease = terminalStatus.paymentApplicationVer;
        this.serialNumber = terminalStatus.terminalSerialNumber;
        this.partNumber = terminalStatus.terminalModel;
        this.platform = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        this.appSwRelease = aAppSwRelease;
        this.smartId = aSmartId;
    }

    public static String getEncodedXml() {
        return lastEncodedXml;
    }

    public final String formatDate(final String dateTime) {
        // On unparseable input the error is printed and date stays null, and the format call below
        // receives that null.
        SimpleDateFormat sdfSource = new SimpleDateFormat("yyMMddHHmm");
        Date date = null;
        try {
            date = sdfSource.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdfDestination = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String strDate = sdfDestination.format(date);

        return strDate;
    }

    public String buildXml() {
        try {
            String encodedXml = "";
            String xml = "";

            // Field values are inserted as given, without escaping, and a null field becomes the
            // text null.
            xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            xml += "<stream>";
            xml += "<msg>";
            xml += "<index id=\"Timestamp\" value=\"" + timestamp + "\"/>";
            xml += "<index id=\"Esito\" value=\"" + result + "\"/>";
            xml += "<index id=\"Termid\" value=\"" + terminalId + "\"/>";
            xml += "<index id=\"PosSwRelease\" value=\"" + swRelease + "\"/>";
            xml += "<index id=\"PosSN\" value=\"" + serialNumber + "\"/>";
            xml += "<index id=\"PosPN\" value=\"" + partNumber + "\"/>";
            xml += "<index id=\"SmartPlatform\" value=\"" + platform + "\"/>";
            xml += "<index id=\"IDSmart\" value=\"" + smartId + "\"/>";
            xml += "<index id=\"SmartOS\" value=\"" + osVersion + "\"/>";
            xml += "<index id=\"AppSwRelease\" value=\"" + appSwRelease + "\"/>";
            xml += "</msg>";
            xml += "<mac></mac>";
            xml += "</stream>";

            // getBytes uses the default charset, which on Android is UTF-8 and matches the
            // declared encoding.
            byte[] xmlBytes = xml.getBytes();
            // DEFAULT mode breaks the output into lines of 76 characters and ends it with a
            // newline.
            encodedXml = Base64.encodeToString(xmlBytes, Base64.DEFAULT);

            lastEncodedXml = encodedXml;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same string comes back whether or not encoding succeeded.
        return "wsConfig";
    }
}
