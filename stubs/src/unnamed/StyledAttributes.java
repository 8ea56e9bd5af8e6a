/*
 * Stand-in for the view-compat library's styled-attribute array: the framework's TypedArray,
 * with colour lists and drawables given by resource loaded through ColorStateListCache and
 * DrawableManager.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class StyledAttributes {
    private final Context context;
    private final TypedArray wrapped;

    private StyledAttributes(Context context, TypedArray wrapped) {
        this.context = context;
        this.wrapped = wrapped;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public TypedArray getWrappedTypedArray() {
        return wrapped;
    }

    public boolean hasValue(int index) {
        return wrapped.hasValue(index);
    }

    public int getResourceId(int index, int defValue) {
        return wrapped.getResourceId(index, defValue);
    }

    public int getInt(int index, int defValue) {
        return wrapped.getInt(index, defValue);
    }

    public ColorStateList getColorStateList(int index) {
        int resId = wrapped.getResourceId(index, 0);
        if (resId != 0) {
            ColorStateList list = ColorStateListCache.getColorStateList(context, resId);
            if (list != null) {
                return list;
            }
        }
        return wrapped.getColorStateList(index);
    }

    public Drawable getDrawable(int index) {
        int resId = wrapped.getResourceId(index, 0);
        if (resId != 0) {
            return DrawableManager.get().getDrawable(context, resId);
        }
        return wrapped.getDrawable(index);
    }

    public void recycle() {
        wrapped.recycle();
    }
}
