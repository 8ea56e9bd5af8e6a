package unnamed;

/**
 * A fixed key and value pair. Either may be null, since nothing here checks them.
 */
public class SimpleDataEntry implements DataEntry {
    private final String key;
    private final String value;

    public SimpleDataEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
