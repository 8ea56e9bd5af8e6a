/*
 * Stand-in for the services library's record that RecordParcelCreator reads: its eight
 * fields, in field order.
 */
package unnamed;

import android.os.Bundle;

public final class ParcelRecord {
    public final long firstLong;
    public final long secondLong;
    public final boolean flag;
    public final String firstString;
    public final String secondString;
    public final String thirdString;
    public final Bundle bundle;
    public final String fourthString;

    public ParcelRecord(long firstLong, long secondLong, boolean flag, String firstString, String secondString,
            String thirdString, Bundle bundle, String fourthString) {
        this.firstLong = firstLong;
        this.secondLong = secondLong;
        this.flag = flag;
        this.firstString = firstString;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.bundle = bundle;
        this.fourthString = fourthString;
    }
}
