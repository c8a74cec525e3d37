/*
 * Bottom sheet dialog built in steps: builder inflates the layout and creates the dialog,
 * addSheetItem appends full-width text rows, and show displays it. builder must be called before
 * addSheetItem or show, because only builder assigns contentView and dialog.
 */
package com.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.frame.R;

/**
 * A sheet of items at the bottom of the screen with a cancel row. Call builder() first; an item
 * closes the sheet and then runs its listener with its index (1 for the first item).
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout contentView;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        // Setting the minimum width to the screen width keeps the sheet as wide as the screen even
        // if the content measures narrower.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        contentView = view.findViewById(R.id.sheetContentView);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        view.findViewById(R.id.sheetCancelView).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity with a MATCH_PARENT width places the sheet along the bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog addSheetItem(String title, SheetItemColor color, OnSheetItemClickListener listener) {
        // The index is counted from rows already added, so the first row gets 1 and the third gets
        // 3.
        int which = contentView.getChildCount() + 1;
        TextView itemView = new TextView(context);
        itemView.setText(title);
        itemView.setTextSize(17);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextColor(Color.parseColor(color.color));
        itemView.setBackgroundColor(Color.WHITE);
        float density = context.getResources().getDisplayMetrics().density;
        // Rows are 48dp high; at density 2 that is 96px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        // Every row except the first gets a 1px top margin, which leaves a gap between rows.
        params.topMargin = which > 1 ? 1 : 0;
        itemView.setOnClickListener(v -> {
            // The sheet closes before the listener runs.
            dialog.dismiss();
            if (listener != null) listener.onClick(which);
        });
        contentView.addView(itemView, params);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
