package unnamed;

public final class ResultWrapper {
    public final boolean flag;
    public final ResultValue value;

    public ResultWrapper(ResultValue value, boolean z) {
        flag = z;
        this.value = value;
    }

    public ResultWrapper(boolean z) {
        this(null, z);
    }

    public ResultValue getValue(){
        return value;
    };
    public boolean getFlag(){
        return flag;
    }
}
