/*
 * Resolves color state lists by resource id. From API 23 the platform call is used. Below that,
 * results are cached per Context and resource id, parsed from XML on a miss, and otherwise taken
 * from DefaultColors. Each cache entry records the Configuration it was made under and is dropped
 * once the context's configuration no longer equals it. Cache reads and writes hold cacheLock, and
 * obtainTypedValue gives each thread its own reusable TypedValue.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorStateListCache {

    public static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal();
    /**
     * WeakHashMap holds its context keys weakly, so a context's entries can be collected with it;
     * the map is not synchronized itself, hence cacheLock.
     */
    public static final WeakHashMap<Context, SparseArray<CacheEntry>> colorStateListCache = new WeakHashMap(0);
    public static final Object cacheLock = new Object();

    public static void addToCache(Context context, int resId, ColorStateList colorStateList) {
        synchronized(cacheLock) {
            SparseArray<CacheEntry> colorStateLists = colorStateListCache.get(context);
            if (colorStateLists == null) {
                colorStateLists = new SparseArray();
                colorStateListCache.put(context, colorStateLists);
            }
            ((SparseArray)colorStateLists).append(resId, new CacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized(cacheLock) {
            SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                CacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // A mismatch, e.g. after a rotation or locale change, removes the entry and
                    // returns null, so the caller inflates again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    entries.remove(resId);
                }
            }

            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // API 23 and above resolve through Context.getColorStateList and never use this cache.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        } else {
            ColorStateList value = getCachedColorStateList(context, resId);
            if (value != null) {
                return value;
            } else {
                value = inflateColorStateList(context, resId);
                if (value != null) {
                    addToCache(context, resId, value);
                    return value;
                } else {
                    // Reached when inflation returns null, including for plain color resources.
                    return DefaultColors.getDefaultColorStateList(context, resId);
                }
            }
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return DrawableManager.get().getDrawable(context,resId);
    }

    public static TypedValue obtainTypedValue() {
        // One instance is reused per thread, so a caller must finish with it before the next call
        // on that thread.
        TypedValue tv = typedValueHolder.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueHolder.set(tv);
        }
        return tv;
    }

    public static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value is not an XML state list, so parsing is skipped.
        if (isColorResource(context, resId)) {
            return null;
        } else {
            Resources resources = context.getResources();
            XmlResourceParser xmlParser = resources.getXml(resId);

            try {
                return ColorStateListInflater.createFromXml(resources, xmlParser, context.getTheme());
            } catch (Exception e) {
                // inflation failed, fall through to null
            } finally {
                // Closed in finally whether parsing succeeded or threw.
                xmlParser.close();
            }
            return null;
        }
    }

    public static boolean isColorResource(Context context, int resId) {
        boolean isColor = false;

        Resources r = context.getResources();
        TypedValue value = obtainTypedValue();
        // Passing true resolves references, so an alias to a color counts as a color.
        r.getValue(resId, value, true);
        int type = value.type;
        if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
            isColor = true;
        }
        return isColor;
    }

    public static class CacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public CacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
