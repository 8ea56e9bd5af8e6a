package unnamed;

/**
 * The ten additional-information fields sent with a receipt.
 */
public class ReceiptData {
    /**
     * getFieldN returns the Nth field declared here, so date is field 1 and total is field 10.
     * Reordering the getters changes what each number carries.
     */
    public String date;
    public String time;
    public String terminalId;
    public String customerNumber;
    public String pan;
    public String type;
    public String spending;
    public String itemCount;
    public String itemCountOff;
    public String total;

    public String getField1() {
        return date;
    }

    public String getField2() {
        return time;
    }

    public String getField3() {
        return terminalId;
    }

    public String getField4() {
        return customerNumber;
    }

    public String getField5() {
        return pan;
    }

    public String getField6() {
        return type;
    }

    public String getField7() {
        return spending;
    }

    public String getField8() {
        return itemCount;
    }

    public String getField9() {
        return itemCountOff;
    }

    public String getField10() {
        return total;
    }
}
