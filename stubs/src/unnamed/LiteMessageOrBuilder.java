/*
 * Stand-in for the lite-message runtime's message-or-builder marker.
 */
package unnamed;

public interface LiteMessageOrBuilder {
}
