/*
 * Wraps a DrawView in an inflated layout with clear and continue buttons, and sets text, button
 * backgrounds and pen colour from XML attributes. Each constructor inflates the layout, finds the
 * drawing child, applies attributes and then resets the child's paint, in that order. The clear
 * button wipes the drawing and tells the listener. The continue button hands the listener the
 * stroke coordinates packed as bytes, or null when nothing was drawn. Bitmap export goes through
 * DrawView, which returns either a preset bitmap or its path rendered fresh.
 */
package com.alnolix.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.LayoutIds;
import unnamed.StyleableAttrs;
import unnamed.ViewIds;

/**
 * LinearLayout root, so the inflated children are laid out inside this view. Listener callbacks
 * come from the button click handlers and so run on the UI thread.
 */
public class CoreSignatureView extends LinearLayout {
    public DrawView drawView;

    public float strokeWidth = 2f;
    public final Paint paint = new Paint();
    private final List<byte[][]> coordinatesSignature = new ArrayList<>();

    /**
     * While null, both buttons still clear or check the drawing but nobody is told. It is set
     * through setSignatureViewListener.
     */
    public SignatureViewListener listener = null;

    public CoreSignatureView(Context context) {
        super(context);
        init(context, null);
    }

    public CoreSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CoreSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    public final void init(Context context, AttributeSet attrs) {

        // Inflating with this as root attaches the layout's children to this view, so findViewById
        // below can find them. drawView must be assigned before applyAttributes, which sets its
        // colour.
        inflate(getContext(), LayoutIds.signature_view_layout, this);

        drawView = findViewById(ViewIds.draw_view);

        applyAttributes(context, attrs);
        // initPaint resets the path and copies penColor into the paint; a color set later through
        // setSignatureColor reaches the paint at once.
        drawView.initPaint();
    }

    /**
     * True when DrawView holds a preset bitmap or a non-empty path; the recorded coordinate list
     * is not consulted.
     */
    public boolean hasSignature() {
        return drawView.hasContent();
    }

    /**
     * DrawView empties its bitmap, path and coordinate list before the listener runs, so
     * hasSignature() is already false inside onSignatureCleared.
     */
    private void onClearClicked(View view) {
        drawView.clear();

        if (listener != null) {
            listener.onSignatureCleared();
        }
    }

    /**
     * An empty drawing gives the listener null. getSignatureEncoded can also return null if
     * writing fails. It returns a zero-length array when only a preset bitmap is present, because
     * no coordinates are recorded for a bitmap.
     */
    private void onNextClicked(View view) {
        if (hasSignature()) {
            if (listener != null) {
                listener.onSignatureCaptured(getSignatureEncoded());
            }
        } else {
            if (listener != null) {
                listener.onSignatureCaptured(null);
            }
        }
    }

    private void setIsCapturing(boolean capturing) {
    }

    /**
     * Returns the preset bitmap itself if one is set; otherwise a new transparent bitmap with the
     * path drawn on it, or null when nothing was drawn.
     */
    public Bitmap getSignatureBitmap() {
        return drawView.getSignatureBitmap();
    }

    private void setSignatureBitmap(Bitmap signature) {
        drawView.setSignatureBitmap(signature);
    }

    private float getSignatureWidth() {

        return this.paint.getStrokeWidth();
    }

    /**
     * Changes this container's paint and redraws this container; DrawView strokes use DrawView's
     * own paint, whose width initPaint sets to 2.
     */
    private void setSignatureWidth(float width) {
        this.strokeWidth = width;
        this.paint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    /**
     * Returns DrawView's live list rather than a copy, so it grows as the user keeps drawing and
     * empties on clear.
     */
    private ArrayList<byte[][]> getSignatureByte() {

        return drawView.getSignatureByte();
    }

    private byte[] getSignaturePNG() {

        return encodeBitmap(Bitmap.CompressFormat.PNG, 0);
    }

    /**
     * Each list entry is two 2-byte little-endian values, x then y, so the output holds four bytes
     * per entry. A stroke of one touch down, two moves and a lift gives four entries and 16 bytes;
     * the first and last entries are each FF FF FF FF from the -1 markers.
     */
    public byte[] getSignatureEncoded() {
        List<byte[][]> coordinatesSignature = getSignatureByte();

        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and declares
        // IOException, hence the try. toByteArray still works after close, because closing this
        // stream has no effect.
        try {
            for (int i = 0; i < coordinatesSignature.size(); i++) {
                byteOutput.write(coordinatesSignature.get(i)[0]);
                byteOutput.write(coordinatesSignature.get(i)[1]);
            }
            byteOutput.close();

        } catch (Exception e) {
            return null;
        }
        return byteOutput.toByteArray();
    }

    /**
     * Compresses the bitmap from getSignatureBitmap into memory, and returns null when there is no
     * drawing. For PNG the quality argument is ignored, so getSignaturePNG can pass 0.
     */
    public final byte[] encodeBitmap(Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = getSignatureBitmap();

        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }


    public final void applyAttributes(Context context, AttributeSet attrs) {

        // attrs is null when the one-argument constructor is used. The array then holds only what
        // the theme supplies, and missing strings come back null, which setText shows as empty
        // text.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.CoreSignatureView, 0, 0);

        try {

            this.findViewById(ViewIds.pay_signature_descriptor).setContentDescription(ta.getString(StyleableAttrs.CoreSignatureView_pay_signature_descriptor));
            ((TextView) this.findViewById(ViewIds.signature_info)).setText(ta.getString(StyleableAttrs.CoreSignatureView_signature_info));



            Button clearBtn = this.findViewById(ViewIds.signature_clear_btn);
            Button nextBtn = this.findViewById(ViewIds.signature_continue_btn);

            String strValue = ta.getString(StyleableAttrs.CoreSignatureView_signature_clear_btn_text);
            clearBtn.setText(strValue);

            // A background that fails to load, or a null drawable when the attribute is unset, is
            // skipped and the layout's own background stays.
            try{
                Drawable img = ta.getDrawable(StyleableAttrs.CoreSignatureView_signature_clear_btn_bg);
                if (img != null)
                    clearBtn.setBackground(img);

            } catch (Exception e) {

            }

            // The listener field is read at click time, so a listener set after construction is
            // still used.
            clearBtn.setOnClickListener(this::onClearClicked);
            nextBtn.setOnClickListener(this::onNextClicked);

            strValue = ta.getString(StyleableAttrs.CoreSignatureView_signature_next_btn_text);
            nextBtn.setText(strValue);

            try{
                Drawable img = ta.getDrawable(StyleableAttrs.CoreSignatureView_signature_next_btn_bg);
                if (img != null)
                    nextBtn.setBackground(img);

            } catch (Exception e) {

            }
            ((TextView) this.findViewById(ViewIds.signature_ticket)).setText(ta.getString(StyleableAttrs.CoreSignatureView_signature_ticket));

            // Defaults to black when the attribute is absent. The colour lands in DrawView's
            // penColor as well as its paint, so the initPaint call in init keeps it.
            drawView.setSignatureColor(
                    ta.getInteger(StyleableAttrs.CoreSignatureView_signature_color, Color.BLACK)
            );

        } finally {

            // Recycled in finally, so the TypedArray is released even when a lookup or cast above
            // throws.
            ta.recycle();
        }
    }

    /**
     * Also recolours strokes already drawn, because DrawView draws its whole path with one paint.
     */
    public void setSignatureColor(int color) {
        drawView.setSignatureColor(color);
    }

    public void setSignatureViewListener(SignatureViewListener listener) {
        this.listener = listener;
    }

    /**
     * Overwrites whatever text the signature_ticket attribute set during construction.
     */
    public void setTicket(String ticket) {
        ((TextView) this.findViewById(ViewIds.signature_ticket)).setText(ticket);
    }

    /**
     * Both callbacks run on the UI thread from button clicks; onSignatureCaptured receives null
     * when nothing was drawn.
     */
    public interface SignatureViewListener {
        void onSignatureCleared();
        void onSignatureCaptured(byte[] signature);
    }
}
