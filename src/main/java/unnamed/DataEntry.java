package unnamed;

/**
 * A stored key and its value.
 */
public interface DataEntry {
    /**
     * Both key and value are text; any conversion is the caller's.
     */
    String getKey();

    String getValue();
}
