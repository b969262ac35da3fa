/*
 * Clips the image that ImageView draws to a rounded rectangle the size of the whole view.
 */
package cn.daltator.android.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners (order thumbnails).
 */
public class OrderRoundImageView extends ImageView {

    private Path clipPath = new Path();
    private RectF rect = new RectF();
    /**
     * Six dp in pixels, e.g. 18 at density 3.
     */
    private float radius;

    public OrderRoundImageView(Context context) {
        this(context, null);
    }

    public OrderRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size, so it follows resizes; only
        // what onDraw paints is clipped, not the background drawn before it.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore confine the clip to the image, so drawing after onDraw on this canvas
        // is not cut.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
