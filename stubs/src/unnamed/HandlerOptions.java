/*
 * Stand-in for the transport library's creation options that ContextFactory hands on.
 */
package unnamed;

public class HandlerOptions {
}
