package com.alnolix.pclutilities;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Log listener holding the destination file path; the path is null until setPath is called.
 */
abstract class FilePclLogListener extends PclLog.Listener {
    /** Max length of the log file */
    public static final long MAX_FILE_LENGTH = 1024 * 1024;
    public static final String FILE_NAME = "PclServiceLog.txt";
    public static final String FILE_NAME_0 = "PclServiceLog0.txt";
    /** This is PclLog file path */
    public AtomicReference<String> mPath = new AtomicReference<>(null);

    public FilePclLogListener setPath(String path) {
        mPath.set(path);
        return this;
    }
}
