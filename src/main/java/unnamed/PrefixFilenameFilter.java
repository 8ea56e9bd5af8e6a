package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A {@link FilenameFilter} that passes each file to {@link FileStore#acceptFile} together with its prefix.
 */

public final class PrefixFilenameFilter implements FilenameFilter {
    public final String prefix;

    public PrefixFilenameFilter(final String prefix) {
        this.prefix = prefix;
    }

    /**
     * Create a filter for the given {@code prefix}.
     */
    public static FilenameFilter create(final String prefix) {
        return new PrefixFilenameFilter(prefix);
    }

    @Override
    public boolean accept(final File dir, final String name) {
        return FileStore.acceptFile(prefix, dir, name);
    }
}
