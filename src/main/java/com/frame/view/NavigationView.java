/*
 * Title bar layout that inflates view_navigation into itself. The back button finishes the hosting
 * activity, the first title comes from the title attribute, and the right button shows only while
 * it has a listener.
 */
package com.frame.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.frame.R;

/**
 * A title bar: the back button finishes the activity, the title comes from app:title or setTitle,
 * and the right button shows once it has a listener.
 */
public class NavigationView extends RelativeLayout {
    private TextView titleView;
    private View rightButton;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_navigation, this, true);
        titleView = findViewById(R.id.navTitleView);
        rightButton = findViewById(R.id.navRightButton);
        findViewById(R.id.navBackButton).setOnClickListener(v -> {
            // Back finishes only when the context is an Activity itself; with a wrapped context it
            // does nothing.
            if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        });
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        titleView.setText(array.getString(R.styleable.NavigationView_title));
        // The TypedArray is recycled once the title has been read.
        array.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightButtonClick(View.OnClickListener listener) {
        // Passing null hides the button and clears its listener.
        rightButton.setVisibility(listener != null ? VISIBLE : GONE);
        rightButton.setOnClickListener(listener);
    }
}
