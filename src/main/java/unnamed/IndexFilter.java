package unnamed;

/**
 * Decides, index by index, which entries pass.
 */
public interface IndexFilter {
    /**
     * Checks whether the entry with the specified index is accepted.
     *
     * @param index Index of the entry being checked
     * @return True if the entry is accepted, false if not
     */
    boolean accepts(int index);
}
