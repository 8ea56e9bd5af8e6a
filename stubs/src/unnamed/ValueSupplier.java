/*
 * Stand-in for the measurement library's flag-default supplier type.
 */
package unnamed;

public interface ValueSupplier {
    Object get();
}
