package com.rensaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An InputView whose value is picked, not typed: a tap on the row runs its click listener.
 */
public class InputSelectView extends InputView {

    public InputSelectView(Context context) {
        this(context, null);
    }

    public InputSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightView.setText(">");
        rightView.setVisibility(VISIBLE);
    }

    @Override
    protected TextView createTextView(Context context) {
        TextView view = new TextView(context);
        view.setSingleLine(true);
        return view;
    }
}
