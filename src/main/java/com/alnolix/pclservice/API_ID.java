package com.alnolix.pclservice;

/**
 * Terminal calls whose last information can be read back with {@link IPclService#getLastInfo}.
 */
public enum API_ID {
    DO_TRANSACTION(1),
    DO_UPDATE(2),
    PRINT_TEXT(3),
    PRINT_BITMAP(4),
    OPEN_BARCODE(5);

    /**
     * Fixed ids starting at 1, not the ordinals; getID returns them.
     */
    private final long id;

    API_ID(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }
}
