/*
 * Clips its children to a rounded rectangle and strokes the same outline on top; the path is
 * rebuilt in every dispatchDraw, so it follows size changes.
 */
package com.renlerel.videolivewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that clips its children to rounded corners and draws a border around them.
 */
public class RoundedCornerLayout extends FrameLayout {

    public final float radius;
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final RectF bounds = new RectF();

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the radius is 24 px and the stroke 4 px.
        radius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view: a 4 px stroke on a 100 px wide view gives bounds from 2 to 98.
        float inset = borderPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        path.reset();
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        // Restoring before drawing the border keeps the clip from cutting off its outer half.
        canvas.restore();
        canvas.drawPath(path, borderPaint);
    }
}
