/*
 * Item decoration that reserves one pixel below every item except the last adapter item and paints
 * a light grey line in that gap, with an optional left indent in dp. getItemOffsets makes the gap
 * and onDraw fills it, and both use isLast to skip the final item.
 */
package com.frame.bga;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.frame.utils.Dip;

/**
 * RecyclerView分隔线：每个item下方1px的细线，最后一项不画
 */
public class ZHBGADivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private int marginLeftDp;

    private ZHBGADivider() {
        paint.setColor(0xFFE5E5E5);
    }

    public static ZHBGADivider newShapeDivider() {
        return new ZHBGADivider();
    }

    //线条左侧缩进，单位dp
    public ZHBGADivider setMarginLeftDp(int marginLeftDp) {
        this.marginLeftDp = marginLeftDp;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset; the 1 matches the 1px rectangle that onDraw paints.
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Example: with no left padding, a 16dp margin at density 2 gives left = 32px.
        int left = parent.getPaddingLeft() + Dip.dip2px(parent.getContext(), marginLeftDp);
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) continue;
            // The line starts below the child's bottom margin, so it lands inside the 1px offset.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + 1, paint);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Example: with 5 items, only adapter position 4 counts as last.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
