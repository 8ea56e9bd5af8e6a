/*
 * Stand-in for the lite-message runtime's builder base: builds on a mutable instance and
 * copies it before changing a message that was already built.
 */
package unnamed;

public abstract class LiteMessageBuilder<M extends LiteMessage<M, B>, B extends LiteMessageBuilder<M, B>>
        implements LiteMessageOrBuilder {
    public M instance;
    public boolean isBuilt;

    protected LiteMessageBuilder(M defaultInstance) {
        this.instance = defaultInstance.newMutableInstance();
    }

    /**
     * Copies every time here; protobuf-lite copies only when the instance is already built.
     */
    public void copyOnWrite() {
        instance = instance.copy();
    }

    public M build() {
        instance.makeImmutable();
        isBuilt = true;
        return instance;
    }
}
