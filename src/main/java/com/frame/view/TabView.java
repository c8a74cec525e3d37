package com.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of equal tabs built by its Adapter. A tap hands the tab and the one tapped before to the
 * listener; the first tab is selected once both the adapter and the listener are set.
 */
public class TabView extends LinearLayout {
    private ClickMenuListener clickMenuListener;
    private View lastView;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(Adapter adapter) {
        removeAllViews();
        lastView = null;
        for (int i = 0; i < adapter.count(); i++) {
            final int position = i;
            View childView = adapter.getView(i);
            childView.setOnClickListener(v -> select(position));
            addView(childView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectFirst();
    }

    public void setClickMenuListener(ClickMenuListener clickMenuListener) {
        this.clickMenuListener = clickMenuListener;
        selectFirst();
    }

    private void selectFirst() {
        if (clickMenuListener != null && lastView == null && getChildCount() > 0) select(0);
    }

    private void select(int position) {
        View childView = getChildAt(position);
        if (clickMenuListener != null) clickMenuListener.onClickMenu(position, childView, lastView);
        lastView = childView;
    }

    public interface Adapter {
        int count();

        View getView(int position);
    }

    public interface ClickMenuListener {
        void onClickMenu(int position, View childView, View lastView);
    }
}
