/*
 * Inflates a layout holding one edit field into this row and turns the keyboard's search action,
 * or a pressed enter key, into one onSearch call with that field. The constructor finds the field,
 * so setSearchListener only works once construction has run.
 */
package com.frame.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.frame.R;

/**
 * A search box. The keyboard's search action (or enter) hands its AppCompatEditText to the
 * search listener.
 */
public class SearchView extends LinearLayout {
    private AppCompatEditText editText;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout's views directly to this LinearLayout; if searchEditView were
        // missing, editText would be null.
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        editText = findViewById(R.id.searchEditView);
    }

    public void setSearchListener(SearchListener listener) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware enter key comes with a key event, and only its ACTION_DOWN counts, so
            // releasing the key does not start a second search.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            // Returning false for any other action leaves it to the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) return false;
            if (listener != null) listener.onSearch(editText);
            // The search action is used up even when the listener is null.
            return true;
        });
    }

    public interface SearchListener {
        void onSearch(View view);
    }
}
