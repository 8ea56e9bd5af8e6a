/*
 * Builds Record messages by forwarding each getter and setter to the Record held in instance.
 * Every setter first checks isBuilt; when set, it calls copyOnWrite and clears the flag, so only
 * the first change after a build pays for that step. Setters return this, so calls can be chained.
 * Reads go straight to the current Record without any check.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Builder for {@link Record} messages. Setters copy the message first when it was already built.
 */
public final class ConfigListBuilder extends LiteMessageBuilder<Record, ConfigListBuilder>
     implements LiteMessageOrBuilder {
    // Constructs a new builder.
    public ConfigListBuilder() {
        // Both constructors start from Record's default instance; the marker argument of the
        // second is not used.
        super(Record.getDefaultInstance());
    }

    // Constructs a new builder.
    public ConfigListBuilder(ConfigListMarker ignored) {
        super(Record.getDefaultInstance());
    }
    

    /**
     * Wrapped read-only, so list changes can only go through the setters and their isBuilt check.
     */
    public final List<ConfigEntry> getEntriesList() {
        return Collections.unmodifiableList(((Record) instance).getEntriesList());
    }
    
    public final int getEntriesCount() {
        return ((Record) instance).getEntriesCount();
    }

    public final ConfigEntry getEntry(int index) {
        return ((Record) instance).getEntry(index);
    }

    public final ConfigListBuilder setEntry(int index, ConfigEntry value) {
        // After this block isBuilt is false, so later setters skip copyOnWrite until the next
        // build sets it again.
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setEntry((Record) this.instance, index, value);
        return this;
    }

    /**
     * The builder is built at call time and its result is stored, not the builder.
     */
    public final ConfigListBuilder setEntry(int index, ConfigEntryBuilder builderForValue) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setEntry((Record) instance, index, (ConfigEntry) builderForValue
                .build());
        return this;
    }

    public final ConfigListBuilder addEntry(ConfigEntry value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.addEntry((Record) instance, value);
        return this;
    }

    /**
     * Same as addEntry above, after building the given builder.
     */
    public final ConfigListBuilder addEntry(ConfigEntryBuilder builderForValue) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.addEntry((Record) instance, (ConfigEntry) builderForValue
                .build());
        return this;
    }

    /**
     * Record.addAllEntries does the insertion once the built check has run.
     */
    public final ConfigListBuilder addAllEntries(Iterable<? extends ConfigEntry> values) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.addAllEntries((Record) instance, values);
        return this;
    }

    /**
     * Clears the list but leaves id, name, timestamp and duration as they are.
     */
    public final ConfigListBuilder clearEntries() {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.clearEntries((Record) this.instance);
        return this;
    }

    public final ConfigListBuilder setId(int value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setId((Record) instance, value);
        return this;
    }

    public final String getName() {
        return ((Record) instance).getName();
    }

    public final ConfigListBuilder setName(String value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setName((Record) instance, value);
        return this;
    }

    /**
     * Reports presence through Record, which this builder has no setter for.
     */
    public final boolean hasFlag() {
        return ((Record) instance).hasFlag();
    }

    public final long getTimestampValue() {
        return ((Record) instance).getTimestampValue();
    }

    public final ConfigListBuilder setTimestamp(long value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setTimestamp((Record) instance, value);
        return this;
    }

    public final long getDuration() {
        return ((Record) instance).getDuration();
    }

    public final ConfigListBuilder setDuration(long value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        Record.setDuration((Record) instance, value);
        return this;
    }
}
