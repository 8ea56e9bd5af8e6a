/*
 * Stand-in for the transport library's clock type.
 */
package unnamed;

public interface TimeSource {
    long currentTimeMillis();
}
