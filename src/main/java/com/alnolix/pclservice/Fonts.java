package com.alnolix.pclservice;

/**
 * Printer fonts; setPrinterFont takes the ordinal.
 */
public enum Fonts {
    /**
     * The ordinal is the printer's number, so order matters: ISO8859_1 is 0, ISO8859_15 is 6.
     */
    ISO8859_1,
    ISO8859_2,
    ISO8859_3,
    ISO8859_5,
    ISO8859_6,
    ISO8859_7,
    ISO8859_15
}
