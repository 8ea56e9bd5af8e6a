/*
 * Records finger strokes twice: as a smoothed Path for display and as a list of 16-bit coordinate
 * pairs for export. dispatchTouchEvent sends each event to handleTouch, which calls startStroke on
 * down, continueStroke on move and endStroke on up or cancel. Start and end both append a -1,-1
 * pair, so the list marks where each stroke begins and ends. A bitmap set from outside replaces
 * the path on screen and counts as content. clear empties the bitmap, path and list together.
 */
package com.alnolix.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View {

    /**
     * Destination rectangle for a preset bitmap; onDraw resizes it to the view bounds on every
     * frame.
     */
    public Rect clipRect;
    public int penColor = Color.BLACK;
    /**
     * Each entry is a byte[2][] whose element 0 holds x and element 1 holds y, each as a 2-byte
     * little-endian short from shortToBytes. The one-byte rows allocated with it are replaced
     * before the entry is stored.
     */
    public final ArrayList<byte[][]> coordinatesSignature = new ArrayList<>();

    /**
     * When non-null, onDraw shows only this bitmap and hasContent is true even with an empty path.
     */
    public Bitmap signatureBitmap = null;
    public final Paint paint = new Paint();
    public final Path path = new Path();

    /**
     * Last raw touch point; it becomes the control point of the next quadratic segment.
     */
    public float lastX;
    public float lastY;

    // Set up a rectangle to "paint" the view
    public final Rect dirtyRect = new Rect();

    /**
     * Midpoint where the path currently ends; the next segment starts here.
     */
    public float currX;
    public float currY;


    public DrawView(Context context) {
        super(context);
        initPaint();
    }

    public DrawView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();


    }

    /**
     * Erase all current canvas content
     */
    public void clear() {
        // All three stores are reset together, so hasContent, the bitmap export and the byte
        // export agree after clearing.
        signatureBitmap = null;
        path.rewind();
        coordinatesSignature.clear();
        invalidate();
    }

    /**
     * Also called again by CoreSignatureView after it applies attributes, which empties the path
     * at that point as well.
     */
    public void initPaint() {
        setWillNotDraw(false);

        paint.setAntiAlias(true);
        // penColor is reused here, so a colour set before this call survives it; the width goes
        // back to 2 on every call.
        paint.setColor(penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2f);
        paint.setDither(true);
        path.reset();
        // The view size is often still zero when this runs from a constructor; onDraw sets the
        // rectangle to the laid-out size before a preset bitmap is drawn into it.
        clipRect = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * A tap without movement leaves the path holding only a moveTo, which counts as empty. Such a
     * tap returns false even though two -1 markers were added to the coordinate list.
     */
    public boolean hasContent() {
        if (signatureBitmap != null) {
            return true;
        }
        return !path.isEmpty();
    }

    /**
     * currX/currY are seeded with the touch point, so the first quadTo in continueStroke starts
     * here; the ±5 box is a 10-pixel square around the touch.
     */
    public final void startStroke(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();

        path.moveTo(lastX, lastY);

        // Update the path and dirty region as appropriate
        dirtyRect.set((int) lastX - 5, (int) lastY - 5, (int) lastX + 5, (int) lastY + 5);

        currX = lastX;
        currY = lastY;

        // Stroke-start marker: x and y both -1, which shortToBytes writes as FF FF each.
        byte[][] coordinateSignature = new byte[2][1];

        coordinateSignature[0] = shortToBytes((short) -1);
        coordinateSignature[1] = shortToBytes((short) -1);

        coordinatesSignature.add(coordinateSignature);
    }

    /**
     * Smooths the line by curving to the midpoint of the last and current touch points, with the
     * last point as control. For example, last (10,10) and event (30,20) give curr (20,15), and
     * the curve runs from the previous midpoint through control (10,10) to (20,15). The returned
     * rectangle is the union of ±5 boxes around the old end, the control point and the new end.
     */
    public final Rect continueStroke(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();
        float fromX = lastX;
        float fromY = lastY;

        // start with the currently accumulated rectangle
        dirtyRect.set((int) currX - 5, (int) currY - 5, (int) currX + 5, (int) currY + 5);

        currX = (eventX + fromX) / 2;
        currY = (eventY + fromY) / 2;

        path.quadTo(fromX, fromY, currX, currY);

        // add path to contain this segment's curve
        dirtyRect.union((int) fromX - 5, (int) fromY - 5, (int) fromX + 5, (int) fromY + 5);
        dirtyRect.union((int) currX - 5, (int) currY - 5, (int) currX + 5, (int) currY + 5);

        lastX = eventX;
        lastY = eventY;

        byte[][] coordinateSignature = new byte[2][1];
        // lastX and lastY now hold this event's point, so a move at x or y of 0 or less is
        // recorded as -1,-1. Rounded coordinates above 32767 wrap when cast to short.
        if (lastX > 0 && lastY > 0) {
            coordinateSignature[0] = shortToBytes((short) Math.round(event.getX()));
            coordinateSignature[1] = shortToBytes((short) Math.round(event.getY()));
        } else {
            coordinateSignature[0] = shortToBytes((short) -1);
            coordinateSignature[1] = shortToBytes((short) -1);
        }


        coordinatesSignature.add(coordinateSignature);

        return dirtyRect;
    }

    /**
     * Without a preset bitmap, the path is rendered onto a new transparent ARGB_8888 bitmap the
     * size of the view, built again on every call.
     */
    public Bitmap getSignatureBitmap() {
        if (this.signatureBitmap != null) {

            return signatureBitmap;
        }

        if (path.isEmpty()) {

            return null;
        } else {
            Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);

            canvas.drawPath(path,paint);

            return bmp;
        }

    }

    /**
     * The live list, not a copy; CoreSignatureView reads it when encoding.
     */
    public ArrayList<byte[][]> getSignatureByte() {

        return coordinatesSignature;
    }

    /**
     * Stroke-end marker, identical to the start marker, so two strokes leave two -1 pairs back to
     * back between them.
     */
    public final void endStroke() {
        byte[][] coordinateSignature = new byte[2][1];
        coordinateSignature[0] = shortToBytes((short) -1);
        coordinateSignature[1] = shortToBytes((short) -1);

        coordinatesSignature.add(coordinateSignature);
    }

    /**
     * Moves invalidate only the dirty rectangle from continueStroke, while down and up redraw the
     * whole view. Any other action, including events for extra pointers, returns false.
     */
    public final boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startStroke(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                invalidate(continueStroke(event));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mouse button or touch screen no longer pressed - end this stroke
                endStroke();
                invalidate();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Overriding dispatch instead of onTouchEvent sends every event straight to handleTouch, so
     * any OnTouchListener and the default View touch handling are skipped.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    /**
     * Low byte first: 300 (0x012C) gives {0x2C, 0x01}, and -1 gives {0xFF, 0xFF} because all its
     * two's-complement bits are set.
     */
    public final byte[] shortToBytes(short num) {
        byte[] res = new byte[2];
        res[0] = (byte) (num & 0x00FF);
        res[1] = (byte) ((num >> 8) & 0x00FF);
        return res;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Ensure that we deal only with the canvas passed in.
        if (signatureBitmap != null) {
            // Sized here because the view size is known only after layout; a null source rectangle
            // scales the whole bitmap to fill the view.
            clipRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(signatureBitmap, null, clipRect, null);
        } else {
            // Reached only when no bitmap is set, so strokes made while a bitmap is shown stay
            // hidden until clear removes the bitmap.
            canvas.drawPath(path, paint);
        }
    }

    public void setSignatureBitmap(Bitmap signatureBitmap) {
        this.signatureBitmap = signatureBitmap;
        invalidate();
    }


    /**
     * The paint takes the new color at once, so the next draw uses it.
     */
    public void setSignatureColor(int signatureColor) {

        penColor = signatureColor;
        paint.setColor(signatureColor);
    }

}
