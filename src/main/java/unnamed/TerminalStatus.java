/*
 * Holds a terminal's status fields, parsed from a fixed-layout byte response, and logs each value
 * as it is set. parseStatus cuts the response into back-to-back fields through extractField.
 * writeLog appends time-stamped lines to logFilePath only while loggingEnabled is true.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TerminalStatus {
    public int statusCode;
    public String dllVersion;
    public String posState;
    public String terminalSerialNumber;
    public String terminalModel;
    public String paymentApplicationVer;
    public String ecrApplicationVer;
    public String osApplicationVer;
    public String manageApplicationVer;
    public String dateTime;
    public String ticketNumber;
    public String slotNumber;
    public String externalManagerVer;
    public String batteryState;
    public String posConfigurationState;
    public String terminalId;
    /**
     * Empty by default, so logging must be pointed at a file before it is enabled.
     */
    public String logFilePath = "";
    public boolean loggingEnabled = false;

    /**
     * Opens the file in append mode on each call, writes one line as time->message, and closes it.
     * Any exception is caught and dropped, so a logging failure does not stop parsing.
     */
    public void writeLog(String message) {
        String time;
        if (this.loggingEnabled) {
            time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            try {
                BufferedWriter bWriter = new BufferedWriter(new FileWriter(this.logFilePath, true));
                StringBuilder str;
                str = new StringBuilder(time).append("->").append(message);
                bWriter.append(str);
                bWriter.newLine();
                bWriter.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies len bytes from offset and decodes them with the platform default charset. If the
     * response is too short for the whole field, it returns an empty string instead of a partial
     * value.
     */
    public final String extractField(int offset, byte[] bResponse, int len) {
        if (bResponse.length < offset + len) {
            return "";
        }
        byte[] tmp = new byte[len];
        System.arraycopy(bResponse, offset, tmp, 0, len);
        return new String(tmp);
    }

    public void parseStatus(byte[] bResponse) {
        dllVersion = "2.1";
        writeLog("dllVersion=" + dllVersion);
        // Adds the code of '0' to the byte, turning a value from 0 to 9 into its digit character.
        // Unlike the other fields, this read is not length-checked, so a response shorter than
        // three bytes throws.
        posState = new String(new byte[]{ ((byte) (bResponse[2] + 48))});
        writeLog("posState=" + posState);
        // Fields follow one another without gaps: 3+15 = 18, 18+30 = 48, 48+8 = 56, and so on up
        // to 126+2 = 128 bytes.
        terminalSerialNumber = extractField(3, bResponse, 15);
        writeLog("terminalSerialNumber=" + terminalSerialNumber);
        terminalModel = extractField(18, bResponse, 30);
        writeLog("terminalModel=" + terminalModel);
        terminalId = extractField(48, bResponse, 8);
        writeLog("terminalId=" + terminalId);
        paymentApplicationVer = extractField(56, bResponse, 6);
        writeLog("paymentApplicationVer=" + paymentApplicationVer);
        ecrApplicationVer = extractField(62, bResponse, 6);
        writeLog("ecrApplicationVer=" + ecrApplicationVer);
        osApplicationVer = extractField(68, bResponse, 6);
        writeLog("osApplicationVer=" + osApplicationVer);
        manageApplicationVer = extractField(74, bResponse, 6);
        writeLog("manageApplicationVer=" + manageApplicationVer);
        dateTime = extractField(80, bResponse, 10);
        writeLog("dateTime=" + dateTime);
        ticketNumber = extractField(90, bResponse, 24);
        writeLog("ticketNumber=" + ticketNumber);
        slotNumber = extractField(114, bResponse, 4);
        writeLog("slotNumber=" + slotNumber);
        externalManagerVer = extractField(118, bResponse, 6);
        writeLog("externalManagerVer=" + externalManagerVer);
        batteryState = extractField(124, bResponse, 2);
        writeLog("batteryState=" + batteryState);
        posConfigurationState = extractField(126, bResponse, 2);
        writeLog("posConfigurationState=" + posConfigurationState);
    }
}
