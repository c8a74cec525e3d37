/*
 * Progress ring view. setCurrent clamps its value to 0..100 and requests a redraw with
 * postInvalidate. onDraw paints a full grey ring, then an arc in the primary colour for the
 * percentage, then the number in the centre.
 */
package com.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.frame.R;

/**
 * A progress ring with the percentage in its middle. setCurrent takes 0..100 and may be called
 * from any thread.
 */
public class CircleProgressView extends View {
    private int current = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrent(int current) {
        // Example: 150 becomes 100 and -5 becomes 0.
        this.current = Math.max(0, Math.min(100, current));
        postInvalidate();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2, size / 10);
        // The radius subtracts half the stroke so the ring's outer edge touches the view bounds.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke / 2;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        // The arc starts at -90 degrees, the top, and sweeps clockwise; 25 gives a 90 degree
        // sweep.
        canvas.drawArc(rect, -90, current * 360 / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting the average of descent and ascent centres the text vertically on cy.
        canvas.drawText(current + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
