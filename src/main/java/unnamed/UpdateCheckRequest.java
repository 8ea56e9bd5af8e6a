package unnamed;

/**
 * Validation of the terminal and the app against the back office, which answers with the updates
 * that are due. Carries the terminal's identity and versions, the app version and the phone.
 */
public class UpdateCheckRequest {
    public final PosResponse pos;
    public final String appVersion;
    public final String smartId;
    public final String model;
    public final String brand;

    public UpdateCheckRequest(PosResponse pos, String appVersion, String smartId, String model, String brand) {
        this.pos = pos;
        this.appVersion = appVersion;
        this.smartId = smartId;
        this.model = model;
        this.brand = brand;
    }

    public String encode(byte[] key) {
        String msg = "<msg><index id=\"Termid\" value=\"" + pos.terminalId + "\" />"
                + "<index id=\"PosSN\" value=\"" + pos.serialNumber + "\" />"
                + "<index id=\"PosSwRelease\" value=\"" + pos.swRelease + "\" />"
                + "<index id=\"AppSwRelease\" value=\"" + appVersion + "\" />"
                + "<index id=\"IDSmart\" value=\"" + smartId + "\" />"
                + "<index id=\"SmartModel\" value=\"" + model + "\" />"
                + "<index id=\"SmartBrand\" value=\"" + brand + "\" /></msg>";
        // The MAC covers only the msg element exactly as built. Any change to its field order,
        // quoting or spacing changes the MAC. The wsMacis prefix and the mac element lie outside
        // it.
        return "wsMacis," + msg + "<mac>" + MailMessage.computeMac(msg, key) + "</mac>";
    }
}
