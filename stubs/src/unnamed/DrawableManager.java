/*
 * Stand-in for the view-compat library's drawable manager: loads drawables through the
 * framework and tints a drawable with a colour filter for the view's state. No drawable of
 * this app carries a built-in tint, so getTintList finds none.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class DrawableManager {
    private static final DrawableManager INSTANCE = new DrawableManager();
    static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;

    public static DrawableManager get() {
        return INSTANCE;
    }

    public ColorStateList getTintList(Context context, int resId) {
        return null;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static void tintDrawable(Drawable drawable, TintData tint, int[] state) {
        ColorStateList list = tint.hasTintList ? tint.tintList : null;
        if (list == null) {
            drawable.clearColorFilter();
            return;
        }
        PorterDuff.Mode mode = tint.hasTintMode && tint.tintMode != null ? tint.tintMode : DEFAULT_MODE;
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, list.getDefaultColor()), mode));
    }
}
