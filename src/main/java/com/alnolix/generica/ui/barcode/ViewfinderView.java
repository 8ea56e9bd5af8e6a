package com.alnolix.generica.ui.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScanPoint;

/**
 * Drawn over the camera preview: the frame the code must sit in, and the candidate points the
 * decoder reports (in preview coordinates).
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ScanPoint> points = new ArrayList<>();
    /**
     * Starting at 1 keeps the scaling in onDraw from dividing by zero before setPreviewSize.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = Math.max(1, width);
        previewHeight = Math.max(1, height);
    }

    public void addPoint(ScanPoint point) {
        // The list is locked because addPoint may run off the drawing thread; postInvalidate works
        // from any thread.
        synchronized (points) {
            points.add(point);
            // Only the latest 20 points are kept; the oldest go first.
            if (points.size() > 20)
                points.remove(0);
        }
        postInvalidate();
    }

    public List<ScanPoint> getPoints() {
        synchronized (points) {
            // A copy, so onDraw iterates without holding the lock.
            return new ArrayList<>(points);
        }
    }

    /** The frame: the middle of the view, as wide as a code is. */
    public Rect frame() {
        // For a 1080x1920 view: an 810x640 frame at left 135, top 640.
        int width = getWidth() * 3 / 4, height = getHeight() / 3;
        int left = (getWidth() - width) / 2, top = (getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = frame();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        for (ScanPoint point : getPoints())
            canvas.drawCircle(point.getX() * getWidth() / previewWidth, point.getY() * getHeight() / previewHeight, 6, paint);
    }
}
