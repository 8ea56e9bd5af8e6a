/*
 * Stand-in for the generated configuration-list message that ConfigListBuilder builds:
 * entries, id, name, timestamp and duration (hasFlag tells whether a timestamp was set).
 */
package unnamed;

import java.util.List;

public final class Record extends LiteMessage<Record, ConfigListBuilder> {
    private static final Record DEFAULT_INSTANCE = new Record();

    static {
        registerDefaultInstance(Record.class, DEFAULT_INSTANCE);
    }

    private int bitField0_;
    private ProtobufList<ConfigEntry> entries_ = emptyList();
    private int id_;
    private String name_ = "";
    private long timestamp_;
    private long duration_;

    public static Record getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public List<ConfigEntry> getEntriesList() {
        return entries_;
    }

    public int getEntriesCount() {
        return entries_.size();
    }

    public ConfigEntry getEntry(int index) {
        return entries_.get(index);
    }

    public String getName() {
        return name_;
    }

    public boolean hasFlag() {
        return (bitField0_ & 4) != 0;
    }

    public long getTimestampValue() {
        return timestamp_;
    }

    public long getDuration() {
        return duration_;
    }

    private static void ensureEntriesIsMutable(Record record) {
        if (!record.entries_.isModifiable()) {
            record.entries_ = mutableCopy(record.entries_);
        }
    }

    static void setEntry(Record record, int index, ConfigEntry value) {
        value.getClass();
        ensureEntriesIsMutable(record);
        record.entries_.set(index, value);
    }

    static void addEntry(Record record, ConfigEntry value) {
        value.getClass();
        ensureEntriesIsMutable(record);
        record.entries_.add(value);
    }

    static void addAllEntries(Record record, Iterable<? extends ConfigEntry> values) {
        ensureEntriesIsMutable(record);
        for (ConfigEntry value : values) {
            value.getClass();
            record.entries_.add(value);
        }
    }

    static void clearEntries(Record record) {
        record.entries_ = emptyList();
    }

    static void setId(Record record, int value) {
        record.bitField0_ |= 1;
        record.id_ = value;
    }

    static void setName(Record record, String value) {
        value.getClass();
        record.bitField0_ |= 2;
        record.name_ = value;
    }

    static void setTimestamp(Record record, long value) {
        record.bitField0_ |= 4;
        record.timestamp_ = value;
    }

    static void setDuration(Record record, long value) {
        record.bitField0_ |= 8;
        record.duration_ = value;
    }

    @Override
    public Object dynamicMethod(int method, Object arg1, Object arg2) {
        // Every other method code gives null here; generated protobuf-lite messages also answer
        // the builder, message-info and default-instance codes.
        return method == NEW_MUTABLE_INSTANCE ? new Record() : null;
    }
}
