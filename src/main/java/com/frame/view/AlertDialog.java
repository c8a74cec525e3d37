/*
 * Custom dialog set up in a fixed order. builder inflates the layout, hides every part and creates
 * the Dialog; setTitle, setMsg and the button setters then each reveal only what they set, and
 * show displays the dialog. Every setter needs builder first, because builder is the only place
 * the views and the dialog are assigned.
 */
package com.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.frame.R;

/**
 * A centred dialog with a title, a message and up to two buttons. Call builder() first; a button
 * runs its listener (which may be null) and then closes the dialog.
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private Button negativeButton;
    private Button positiveButton;
    private View lineView;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        titleView = view.findViewById(R.id.titleView);
        msgView = view.findViewById(R.id.msgView);
        negativeButton = view.findViewById(R.id.negativeButton);
        positiveButton = view.findViewById(R.id.positiveButton);
        lineView = view.findViewById(R.id.lineView);
        // Every part starts hidden, so anything never set takes no space.
        titleView.setVisibility(View.GONE);
        msgView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        // With false, the back key no longer closes the dialog.
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    /**
     * Both button setters share this; calling one again replaces that button's text and listener.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // The listener runs before dismiss, so the dialog is still open while it runs.
            if (listener != null) listener.onClick(v);
            dialog.dismiss();
        });
        // the divider only shows between two buttons
        lineView.setVisibility(positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Closes the dialog from code without a button press.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
