/*
 * Builds a horizontal form row in code: a label with a minimum width, an input field stretched
 * over the rest, and a right-hand button that starts hidden. The constructor reads the styled
 * attributes once, applies them, then adds the three children in order; subclasses change the
 * field only through createTextView.
 */
package com.rensaren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaren.R;
import com.frame.utils.Dip;

/**
 * A form row: label (android:title), field (android:hint, android:inputType) and a right button
 * (inputRightText) shown once a listener is set. getText() is null while the field is blank.
 */
public class InputView extends LinearLayout {
    public TextView titleView;
    public TextView textView;
    public TextView rightView;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 12dp at the sides and half that, 6dp, above and below.
        int pad = Dip.dip2px(context, 12);
        setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setMinWidth(Dip.dip2px(context, 80));
        // createTextView runs inside this constructor, so an override must not rely on its own
        // subclass's fields, which are not yet set; InputSelectView's override uses only the
        // context.
        textView = createTextView(context);
        rightView = new TextView(context);
        rightView.setPadding(pad, 0, 0, 0);
        rightView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        rightView.setVisibility(GONE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        titleView.setText(a.getString(R.styleable.InputView_android_title));
        textView.setHint(a.getString(R.styleable.InputView_android_hint));
        // -1 marks a missing attribute, so the field's own default input type is left alone when
        // the layout gives none.
        int inputType = a.getInt(R.styleable.InputView_android_inputType, -1);
        if (inputType != -1) {
            textView.setInputType(inputType);
        }
        String rightText = a.getString(R.styleable.InputView_inputRightText);
        a.recycle();
        // Without inputRightText the button reads "选择"; InputSelectView overwrites it with ">"
        // after this constructor returns.
        rightView.setText(rightText == null ? "选择" : rightText);
        addView(titleView);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightView);
    }

    protected TextView createTextView(Context context) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        return editText;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * The trimmed text, or null when nothing but blanks was entered.
     */
    public String getText() {
        String text = textView.getText().toString().trim();
        // Blank input gives null and outer spaces are dropped, e.g. "  " gives null and " ab "
        // gives "ab".
        return text.length() == 0 ? null : text;
    }

    public void setRightClickListener(OnClickListener listener) {
        rightView.setVisibility(VISIBLE);
        rightView.setOnClickListener(listener);
    }
}
