/*
 * BaseCallback fixed to ValueWriter as its second type, adding nothing more.
 */
package unnamed;

public interface TypedCallback<T> extends BaseCallback<T, ValueWriter> {
}
