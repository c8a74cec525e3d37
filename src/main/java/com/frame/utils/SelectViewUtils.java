/*
 * Single-choice dialog built in steps. addData collects options, and show turns each option into
 * text with String.valueOf. The listener receives the chosen original object, not its text.
 */
package com.frame.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单选列表弹框，选中后回调选项
 */
public class SelectViewUtils {
    private Context context;
    private String title;
    private OnSelectListener listener;
    private List<Object> data = new ArrayList<>();

    public SelectViewUtils(Context context, String title, OnSelectListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public SelectViewUtils addData(Object... options) {
        // Appends to the options already added, and keeps duplicates.
        data.addAll(Arrays.asList(options));
        return this;
    }

    //点击view时弹出选择框
    public SelectViewUtils bindView(View view) {
        view.setOnClickListener(v -> show());
        return this;
    }

    public void show() {
        String[] items = new String[data.size()];
        for (int i = 0; i < items.length; i++) {
            // A null option is shown as the text "null".
            items[i] = String.valueOf(data.get(i));
        }
        // which indexes data directly because items was built in the same order; the cancel button
        // only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, (dialog, which) -> listener.onSelect(data.get(which)))
                .setNegativeButton("取消", null).show();
    }

    public interface OnSelectListener {
        void onSelect(Object option);
    }
}
