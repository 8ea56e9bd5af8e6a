package com.alnolix.pclservice;

/**
 * Barcode symbologies of the terminal's reader, with the numeric code that the reader settings
 * and the BARCODE_EVENT broadcast use. Every symbology with a positive code declared before
 * ICBarCode_MaxIndex is enabled by ICBarCode_AllSymbologies.
 */
public enum Symbologies {
    ICBarCode_Unknown(0),
    ICBarCode_EAN13(1),
    ICBarCode_EAN8(2),
    ICBarCode_UPCA(3),
    ICBarCode_UPCE(4),
    ICBarCode_EAN13_2(5),
    ICBarCode_EAN8_2(6),
    ICBarCode_UPCA_2(7),
    ICBarCode_UPCE_2(8),
    ICBarCode_EAN13_5(9),
    ICBarCode_EAN8_5(10),
    ICBarCode_UPCA_5(11),
    ICBarCode_UPCE_5(12),
    ICBarCode_Code39(13),
    /**
     * The codes are the reader's own numbers, not ordinals; the gaps (14, 18, 20 and others) have
     * no entry here.
     */
    ICBarCode_Interleaved2of5(15),
    ICBarCode_Standard2of5(16),
    ICBarCode_Matrix2of5(17),
    ICBarCode_CodaBar(19),
    ICBarCode_MSI(21),
    ICBarCode_Plessey(22),
    ICBarCode_Code128(23),
    ICBarCode_93(25),
    ICBarCode_11(26),
    ICBarCode_Telepen(27),
    ICBarCode_Code39_ItalianCPI(29),
    ICBarCode_CodaBlockA(30),
    ICBarCode_CodaBlockF(31),
    ICBarCode_PDF417(33),
    ICBarCode_GS1_128(34),
    ICBarCode_ISBT128(35),
    ICBarCode_MicroPDF(36),
    ICBarCode_GS1_DataBarOmni(37),
    ICBarCode_GS1_DataBarLimited(38),
    ICBarCode_GS1_DataBarExpanded(39),
    ICBarCode_DataMatrix(40),
    ICBarCode_QRCode(41),
    ICBarCode_Maxicode(42),
    ICBarCode_UPCE1(43),
    ICBarCode_Aztec(74),
    /**
     * A bound, not a symbology: only entries declared before it count as supported.
     */
    ICBarCode_MaxIndex(75),
    /**
     * -1 stands for all of them and is skipped by the count since it is not positive.
     */
    ICBarCode_AllSymbologies(-1);

    private final int code;

    Symbologies(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    /**
     * Counts in declaration order (compareTo), positive codes only: Unknown is left out, so 38
     * here.
     */
    public static int supportedSymbologiesCount() {
        int count = 0;
        for (Symbologies s : values())
            if (s.code > 0 && s.compareTo(ICBarCode_MaxIndex) < 0)
                count++;
        return count;
    }
}
