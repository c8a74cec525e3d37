/*
 * A bottom-menu item built from an inflated icon, title and unread badge. Two-element arrays hold
 * the icon and colour resources, with index 0 for unselected and index 1 for selected. A tap calls
 * select(true), which lets the MenuDelegate refuse the change before the item switches state.
 * Setters return this so calls can be chained, and fragment and object carry caller data for the
 * delegate.
 */
package com.rensaren.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaren.R;
import com.frame.fragment.BaseFragment;

public class MenuView
        extends LinearLayout {

    public BaseFragment fragment;
    public Object object;
    MenuDelegate menuDelegate;
    private boolean isSelect = false;
    /**
     * setIcon and setTitleColor should pass at least two ids, because select reads index 1.
     */
    int[] icon = new int[2];
    String title = "title";
    int[] titleColor = new int[2];
    public ImageView iconView;
    public TextView titleView;
    public TextView messageNumCountView;

    public MenuView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_bottom_menu, null);
        addView(view);
        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        messageNumCountView = view.findViewById(R.id.messageNumCount);
        messageNumCountView.setVisibility(GONE);
        // The listener sits on the inflated child, which covers the item, so a tap always asks to
        // select and never to deselect.
        view.setOnClickListener(v -> select(true));
    }

    public void select(Boolean isSelect) {
        // Nothing happens when the state is unchanged, so repeated taps don't call the delegate
        // again.
        if (isSelect != this.isSelect){
            // The delegate is consulted only when selecting, and a false return vetoes the change;
            // deselecting, or having no delegate, always applies.
            if ((menuDelegate != null && isSelect) ? menuDelegate.clickMenu(this) : true) {
                this.isSelect = isSelect;
                iconView.setImageResource(isSelect ? this.icon[1] : this.icon[0]);
                titleView.setText(title);
                titleView.setTextColor(getContext().getResources().getColor(isSelect ? titleColor[1] : titleColor[0]));
            }
        }
    }

    public MenuView setIcon(int... icon) {
        this.icon = icon;
        iconView.setImageResource(icon[0]);
        return this;
    }

    public MenuView setTitle(String title) {
        this.title = title;
        titleView.setText(title);
        return this;
    }

    public MenuView setFragment(BaseFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public MenuView setTitleColor(int... titleColor) {
        this.titleColor = titleColor;
        titleView.setTextColor(getContext().getResources().getColor(titleColor[0]));
        return this;
    }

    public MenuView setMessageNum(int num){
        if (num <= 0){
            messageNumCountView.setVisibility(GONE);
        }else{
            messageNumCountView.setVisibility(VISIBLE);
            // 5 shows "5", and 100 or more shows "99+"; zero or negative hides the badge.
            messageNumCountView.setText(num < 100 ? num+"" : "99+");
        }
        return this;
    }

    public void setMenuDelegate(MenuDelegate menuDelegate) {
        this.menuDelegate = menuDelegate;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public interface MenuDelegate{
        boolean clickMenu(MenuView view);
    }

}
