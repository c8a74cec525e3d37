/*
 * Builds a two-column read-only row in code: the key keeps its natural width and the value takes
 * the remaining width, aligned to the end. Both texts come from styled attributes read once in the
 * constructor; setValue replaces the value afterwards.
 */
package com.rensaren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaren.R;
import com.frame.utils.Dip;

/**
 * A read-only row: key (android:title) on the left, value (android:text) on the right.
 */
public class KeyValueView extends LinearLayout {
    public TextView keyView;
    public TextView valueView;

    public KeyValueView(Context context) {
        this(context, null);
    }

    public KeyValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = Dip.dip2px(context, 12);
        setPadding(pad, pad / 2, pad, pad / 2);
        keyView = new TextView(context);
        valueView = new TextView(context);
        // END rather than RIGHT, so the value hugs the trailing edge in right-to-left layouts too.
        valueView.setGravity(Gravity.END);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyValueView);
        keyView.setText(a.getString(R.styleable.KeyValueView_android_title));
        valueView.setText(a.getString(R.styleable.KeyValueView_android_text));
        a.recycle();
        addView(keyView);
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setValue(String value) {
        valueView.setText(value);
    }
}
