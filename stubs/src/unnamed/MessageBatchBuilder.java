/*
 * Stand-ins for the generated builder of MessageBatch and the item and entry messages it
 * lists (no fields are read).
 */
package unnamed;

public final class MessageBatchBuilder extends LiteMessageBuilder<MessageBatch, MessageBatchBuilder> {
    MessageBatchBuilder(MessageBatchMarker ignored) {
        super(MessageBatch.getDefaultInstance());
    }
}

final class MessageBatchMarker {
}

final class MessageItem {
}

final class MessageEntry {
}
