package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Helper class for applying a background tint to {@link View} instances.
 */

public class BackgroundTintHelper {
    public final View view;
    public final DrawableManager tintManager;
    // Tint taken from the background resource
    public TintData backgroundTintInfo;
    // Tint set explicitly on the view; takes precedence over backgroundTintInfo
    public TintData internalTintInfo;
    public int backgroundResId = -1;
    public TintData drawableTintInfo;

    public BackgroundTintHelper(View view) {
        this.view = view;
        this.tintManager = DrawableManager.get();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        final int[] attrs_array = Styleables.ViewBackgroundHelper;
        final StyledAttributes values = StyledAttributes
                .obtain(view.getContext(), attrs, attrs_array, defStyleAttr, 0);
        ViewSupport.saveAttributeDataForStyleable(view, view.getContext(), attrs_array, attrs,
                values.getWrappedTypedArray(), defStyleAttr, 0);

        try {
            final int backgroundAttr = Styleables.ViewBackgroundHelper_android_background;
            if (values.hasValue(backgroundAttr)) {
                backgroundResId = values.getResourceId(backgroundAttr, -1);
                // Tint list known for the background resource, if any
                ColorStateList tint = tintManager.getTintList(view.getContext(), backgroundResId);
                if (tint != null) {
                    setInternalBackgroundTint(tint);
                }
            }

            final int tintAttr = Styleables.ViewBackgroundHelper_backgroundTint;
            if (values.hasValue(tintAttr)) {
                ViewSupport.setBackgroundTintList(view, values.getColorStateList(tintAttr));
            }

            final int tintModeAttr = Styleables.ViewBackgroundHelper_backgroundTintMode;
            if (values.hasValue(tintModeAttr)) {
                ViewSupport.setBackgroundTintMode(view, DrawableSupport.parseTintMode(values.getInt(tintModeAttr, -1),
                        null));
            }
        } finally {
            values.recycle();
        }
    }

    /**
     * Applies the background tint to {@link #view}, if applicable.
     * <p>
     * Call this method if the view's background has changed.
     */
    public void applySupportBackgroundTint() {
        final Drawable background = view.getBackground();
        if (background != null) {
            if (shouldApplyFrameworkTintUsingColorFilter() && applyDrawableTint(background)) {
                // The view's own tint has been applied to the background
                return;
            }
            if (internalTintInfo != null) {
                DrawableManager.tintDrawable(background, internalTintInfo, view.getDrawableState());
            } else if (backgroundTintInfo != null) {
                DrawableManager.tintDrawable(background, backgroundTintInfo, view.getDrawableState());
            }
        }
    }

    /**
     * @return true on API 21, and above it only when a background resource tint is set
     */
    public final boolean shouldApplyFrameworkTintUsingColorFilter() {
        final int currentSdkVersion = Build.VERSION.SDK_INT;
        if (currentSdkVersion > Build.VERSION_CODES.LOLLIPOP) {
            return backgroundTintInfo != null;
        } else {
            return currentSdkVersion == Build.VERSION_CODES.LOLLIPOP;
        }
    }

    public final boolean applyDrawableTint(Drawable background) {
        // Reuse a single tint info instance.
        if (drawableTintInfo == null) {
            drawableTintInfo = new TintData();
        }
        final TintData info = drawableTintInfo;
        info.clear();

        final ColorStateList tintList = ViewSupport.getBackgroundTintList(view);
        if (tintList != null) {
            info.hasTintList = true;
            info.tintList = tintList;
        }
        final PorterDuff.Mode mode = ViewSupport.getBackgroundTintMode(view);
        if (mode != null) {
            info.hasTintMode = true;
            info.tintMode = mode;
        }
        if (info.hasTintList || info.hasTintMode) {
            DrawableManager.tintDrawable(background, info,
                    view.getDrawableState());
            return true;
        }
        return false;
    }

    /**
     * Sets the tint derived from the background resource; null clears it.
     *
     * @param tint {@link ColorStateList} of the background.
     */
    public void setInternalBackgroundTint(ColorStateList tint) {
        if (tint != null) {
            if (backgroundTintInfo == null) {
                backgroundTintInfo = new TintData();
            }
            backgroundTintInfo.tintList = tint;
            backgroundTintInfo.hasTintList = true;
        } else {
            backgroundTintInfo = null;
        }
        applySupportBackgroundTint();
    }

    /**
     * Sets the tint list requested for the view.
     *
     * @param tint {@link ColorStateList} of the background
     */
    public void setBackgroundTintList(ColorStateList tint) {
        if (internalTintInfo == null) {
            internalTintInfo = new TintData();
        }
        internalTintInfo.tintList = tint;
        internalTintInfo.hasTintList = true;
        applySupportBackgroundTint();
    }

    public ColorStateList getSupportBackgroundTintList() {
        return internalTintInfo != null ? internalTintInfo.tintList : null;
    }

    /**
     * Sets the tint mode requested for the view.
     *
     * @param tintMode {@link PorterDuff.Mode} mode of the {@link Drawable}
     */
    public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (internalTintInfo == null) {
            internalTintInfo = new TintData();
        }
        internalTintInfo.tintMode = tintMode;
        internalTintInfo.hasTintMode = true;
        applySupportBackgroundTint();
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return internalTintInfo != null ? internalTintInfo.tintMode : null;
    }

    public void onSetBackgroundResource(int resId) {
        backgroundResId = resId;
        setInternalBackgroundTint(tintManager != null ?
                tintManager.getTintList(view.getContext(), resId) : null);
        applySupportBackgroundTint();
    }

    public void onSetBackgroundDrawable(Drawable background) {
        backgroundResId = -1;
        setInternalBackgroundTint(null);
        applySupportBackgroundTint();
    }

}
