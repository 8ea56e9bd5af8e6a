package unnamed;

/**
 * The back office's answer to a terminal activation: status 160 activated, 161 refused, 162 not
 * reached; the terminal id and slot, seven addresses and the merchant's parameters.
 */
public class ActivateResponseModel {
    /**
     * 160, 161 or 162 as in the class comment; the param fields keep the back office's numbering.
     */
    public int status;
    public String termId;
    public String slot;
    public String url1, url2, url3, url4, url5, url6, url7;
    public String param3;
    public String param13, param14, param15, param16, param17, param18, param19, param20, param21, param22,
            param23, param24;
}
