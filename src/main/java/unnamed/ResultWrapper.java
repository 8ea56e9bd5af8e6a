/*
 * Immutable pair of a ResultValue and a boolean flag; the one-argument constructor leaves the
 * value null.
 */
package unnamed;

public final class ResultWrapper {
    public final boolean flag;
    public final ResultValue value;

    public ResultWrapper(ResultValue value, boolean flag) {
        this.flag = flag;
        this.value = value;
    }

    public ResultWrapper(boolean flag) {
        this(null, flag);
    }

    public ResultValue getValue(){
        return value;
    }
    public boolean getFlag(){
        return flag;
    }
}
