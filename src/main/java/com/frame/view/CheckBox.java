/*
 * Custom view that draws a round check mark. setCheck stores the state and invalidates, and onDraw
 * paints either a filled circle with a white tick or a grey outline, sized to the smaller of width
 * and height.
 */
package com.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.frame.R;

/**
 * A round check mark drawn by the view itself. It takes no clicks: the row that holds it decides
 * the state through setCheck.
 */
public class CheckBox extends View {
    private boolean check = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because it is not clickable, touches go on to the parent row.
        setClickable(false);
    }

    public void setCheck(boolean check) {
        this.check = check;
        invalidate();
    }

    public boolean isCheck() {
        return check;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is 1/12 of the size, at least 2px: a 48px view gets a 4px stroke and a radius
        // of 24 - 4 = 20.
        float stroke = Math.max(2, size / 12);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        paint.setStrokeWidth(stroke);
        if (check) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            // The filled circle reaches r + stroke/2, the outer edge of the unchecked outline, so
            // both states look the same size.
            canvas.drawCircle(cx, cy, r + stroke / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            path.reset();
            // The tick goes from left of centre down to just left of centre, then up to the right,
            // scaled by r.
            path.moveTo(cx - r / 2, cy);
            path.lineTo(cx - r / 8, cy + r / 3);
            path.lineTo(cx + r / 2, cy - r / 3);
            canvas.drawPath(path, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
