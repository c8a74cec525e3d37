package com.frame.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.frame.R;

/**
 * The waiting dialog shown while a request runs (HttpUtils shows and dismisses it). The title stays
 * until it is set again.
 */
public class LoadingView extends Dialog {
    private TextView titleView;

    public LoadingView(Context context) {
        super(context, R.style.AlertDialogStyle);
        setContentView(R.layout.view_loading);
        titleView = findViewById(R.id.loadingTitleView);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void show() {
        Context context = getContext();
        // a finished screen has no window to show on
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        super.show();
    }

    @Override
    public void dismiss() {
        if (isShowing()) super.dismiss();
    }
}
