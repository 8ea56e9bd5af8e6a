/*
 * Stand-ins for the view-compat library's view, drawable and colour helpers, handed on to
 * the framework (API 21 and later), and the styleable of the background tint attributes
 * (the framework's, sorted as obtainStyledAttributes needs).
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public final class ViewSupport {
    static void saveAttributeDataForStyleable(View view, Context context, int[] styleable, AttributeSet attrs,
            TypedArray values, int defStyleAttr, int defStyleRes) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, values, defStyleAttr, defStyleRes);
        }
    }

    /**
     * On API 21 ViewCompat also reapplies the background drawable and its state after setting the
     * tint. This stub only hands the tint to the view.
     */
    static void setBackgroundTintList(View view, ColorStateList tint) {
        view.setBackgroundTintList(tint);
    }

    static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);
    }

    static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }
}

final class Styleables {
    static final int[] ViewBackgroundHelper = {
            android.R.attr.background, android.R.attr.backgroundTint, android.R.attr.backgroundTintMode};
    static final int ViewBackgroundHelper_android_background = 0;
    static final int ViewBackgroundHelper_backgroundTint = 1;
    static final int ViewBackgroundHelper_backgroundTintMode = 2;
}

final class DrawableSupport {
    static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }
}

final class DefaultColors {
    static ColorStateList getDefaultColorStateList(Context context, int resId) {
        return context.getColorStateList(resId);
    }
}

final class ColorStateListInflater {
    static ColorStateList createFromXml(Resources resources, XmlResourceParser parser, Resources.Theme theme)
            throws Exception {
        return ColorStateList.createFromXml(resources, parser, theme);
    }
}

interface WrappedDrawable {
    Drawable getWrappedDrawable();

    void setWrappedDrawable(Drawable drawable);
}
