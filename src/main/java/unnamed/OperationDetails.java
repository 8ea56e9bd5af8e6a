package unnamed;

/**
 * Details recorded with an operation: the position, the scanned barcode and a memo.
 */
public class OperationDetails {
    /**
     * Position kept as text, as recorded; the getters return the fields unchanged.
     */
    public String latitude;
    public String longitude;
    public String barcode;
    public String memo;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getMemo() {
        return memo;
    }
}
