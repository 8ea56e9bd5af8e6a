/*
 * Holds a lite protobuf-style message with a status field, two repeated lists (items and entries)
 * and two booleans, and registers its default instance when the class loads. The static setters
 * replace one list element, first swapping an unmodifiable list for a mutable copy. dynamicMethod
 * answers the runtime's numbered requests with schema info, new instances, builders or the shared
 * default.
 */
package unnamed;

import java.util.List;

public final class MessageBatch extends LiteMessage<MessageBatch, MessageBatchBuilder> implements LiteMessageOrBuilder{
    private static final MessageBatch DEFAULT_INSTANCE;
    /**
     * Presence bits: the lowest bit (value 1) marks status as set, and hasStatus reads it.
     */
    private int bitField0_;
    private boolean enabled_;
    private ProtobufList<MessageEntry> entries_ = LiteMessage.emptyList();
    private ProtobufList<MessageItem> items_ = LiteMessage.emptyList();
    private int status_;
    private boolean visible_;

    static {
        MessageBatch notificationFeed = new MessageBatch();
        DEFAULT_INSTANCE = notificationFeed;
        LiteMessage.registerDefaultInstance(MessageBatch.class, notificationFeed);
    }

    public static MessageBatch getDefaultInstance(){
        return DEFAULT_INSTANCE;
    }

    /**
     * Replaces element i of items_, so i must lie within 0..size-1 as List.set requires; a null
     * message fails before the list is touched.
     */
    public static void setItem(MessageBatch messageBatch, int i, MessageItem message){
        message.getClass();
        ProtobufList<MessageItem> list = messageBatch.items_;
        // Copy-on-write: an unmodifiable list is replaced in the field by a mutable copy, so later
        // sets reuse that copy.
        if(!list.isModifiable()){
            messageBatch.items_ = LiteMessage.mutableCopy(list);
        }
        messageBatch.items_.set(i, message);
    }

    /**
     * Same copy-on-write replacement as setItem, applied to entries_; entry must be non-null and i
     * within the list's range.
     */
    public static void setEntry(MessageBatch messageBatch, int i, MessageEntry entry){
        entry.getClass();
        ProtobufList<MessageEntry> list = messageBatch.entries_;
        if(!list.isModifiable()){
            messageBatch.entries_ = LiteMessage.mutableCopy(list);
        }
        messageBatch.entries_.set(i, entry);
    }

    public final boolean hasStatus(){
        return (this.bitField0_ & 1) != 0;
    }
    public final int getStatus(){
        return this.status_;
    }

    public final List<MessageItem> getItems(){
        return this.items_;
    }
    public final int getItemsCount(){
        return this.items_.size();
    }
    public final MessageItem getItem(int i){
        return this.items_.get(i);
    }
    public final List<MessageEntry> getEntries(){
        return this.entries_;
    }
    public final int getEntriesCount(){
        return this.entries_.size();
    }
    public final MessageEntry getEntry(int i){
        return this.entries_.get(i);
    }

    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        // Cases are keyed by method - 1. Method 1 gives byte 1, 3 builds message info, 4 a new
        // instance, 5 a builder, 6 the default; 2 and any other value give null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // The array names MessageItem and MessageEntry, the element types of items_ and
                // entries_, and is passed with the default instance to newMessageInfo.
                Object[] objArr = {"", "", "", MessageItem.class, "", MessageEntry.class, "", ""};
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "", objArr);
            case 3:
                return new MessageBatch();
            case 4:
                return new MessageBatchBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
