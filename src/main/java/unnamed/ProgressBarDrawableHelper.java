/*
 * Reads a progress bar's indeterminate and progress drawables from its styled attributes. It
 * replaces them with versions in which each bitmap is drawn as a rounded rectangle, tiled
 * horizontally. tileDrawable walks wrappers and layer lists recursively and clips the layers a
 * progress bar fills, while convertAnimationDrawable runs it over each frame of an animation. The
 * first bitmap met is kept in tileBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

public class ProgressBarDrawableHelper {
    /**
     * Set from the first bitmap tileDrawable meets and not replaced after that; null until then.
     */
    public Bitmap tileBitmap;
    public final ProgressBar progressBar;
    /**
     * Indexes 0 and 1 here are the ones applyAttributes reads, so the order must stay in step with
     * it.
     */
    public static final int[] STYLE_ATTRS = new int[]{
            android.R.attr.indeterminateDrawable,
            android.R.attr.progressDrawable
    };

    public ProgressBarDrawableHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final Shape createRoundRectShape() {
        // Eight radii, an x and y pair for each of the four corners, 5 pixels each.
        float[] radii = {5, 5, 5, 5, 5, 5, 5, 5};
        return new RoundRectShape(radii, null, null);
    }

    public Bitmap getTileBitmap() {
        return this.tileBitmap;
    }

    /**
     * Replaces only the attributes that are set. The indeterminate drawable goes through
     * convertAnimationDrawable, and the progress drawable goes through tileDrawable as a
     * non-progress root whose progress layers are detected by id. The attribute array is recycled
     * afterwards.
     */
    public void applyAttributes(AttributeSet attrs, int defStyle) {
        StyledAttributes tintTypedArray = StyledAttributes.obtain(this.progressBar.getContext(), attrs, STYLE_ATTRS, defStyle, 0);
        Drawable indeterminate = tintTypedArray.getDrawable(0);
        if (indeterminate != null) {
            this.progressBar.setIndeterminateDrawable(convertAnimationDrawable(indeterminate));
        }
        Drawable progress = tintTypedArray.getDrawable(1);
        if (progress != null) {
            this.progressBar.setProgressDrawable(tileDrawable(progress, false));
        }
        tintTypedArray.recycle();
    }

    /**
     * Returns a tiled copy for layer lists and bitmaps. A wrapper is changed in place and returned
     * itself, and any other drawable comes back unchanged.
     */
    public final Drawable tileDrawable(Drawable drawable, boolean isProgress) {
        if (drawable instanceof WrappedDrawable) {
            WrappedDrawable wrapper = (WrappedDrawable) drawable;
            Drawable inner = wrapper.getWrappedDrawable();
            if (inner != null) {
                wrapper.setWrappedDrawable(tileDrawable(inner, isProgress));
            }
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) drawable;
            int N = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[N];
            for (int i = 0; i < N; i++) {
                int id = background.getId(i);
                // Only the progress and secondary progress layers become clipped, so the
                // background layer stays full width.
                outDrawables[i] = tileDrawable(background.getDrawable(i),
                        (id == android.R.id.progress || id == android.R.id.secondaryProgress));
            }
            LayerDrawable newBg = new LayerDrawable(outDrawables);
            // Ids are copied onto the new layers so the progress bar can still find its progress
            // layers by id.
            for (int i = 0; i < N; i++) {
                newBg.setId(i, background.getId(i));
            }
            return newBg;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmap = (BitmapDrawable) drawable;
            Bitmap b = bitmap.getBitmap();
            if (this.tileBitmap == null) {
                this.tileBitmap = b;
            }
            ShapeDrawable shapeDrawable = new ShapeDrawable(createRoundRectShape());
            // Repeats the bitmap horizontally and clamps it vertically to its edge pixels.
            BitmapShader bitmapShader = new BitmapShader(b, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            // Keeps any color filter from the source bitmap's paint.
            shapeDrawable.getPaint().setColorFilter(bitmap.getPaint().getColorFilter());
            // A clip drawable shows only the left part that matches its level, which is how the
            // fill grows with progress.
            return isProgress ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
        }
        return drawable;
    }

    /**
     * Drawables that are not animations are returned unchanged.
     */
    public final Drawable convertAnimationDrawable(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            int count = ad.getNumberOfFrames();
            AnimationDrawable newAd = new AnimationDrawable();
            newAd.setOneShot(ad.isOneShot());
            for (int i = 0; i < count; i++) {
                Drawable frame = tileDrawable(ad.getFrame(i), true);
                // Level 10000 is the top of the drawable level range, so each clipped frame shows
                // in full.
                frame.setLevel(10000);
                newAd.addFrame(frame, ad.getDuration(i));
            }
            newAd.setLevel(10000);
            drawable = newAd;
        }
        return drawable;
    }
}
