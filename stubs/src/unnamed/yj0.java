/*
 * The lite-message runtime's message-or-builder marker under its shortened name.
 */
package unnamed;

public interface yj0 extends LiteMessageOrBuilder {
}
