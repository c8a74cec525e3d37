/*
 * Adapter that turns a list of label strings into rows inflated from item_user_label_view, each
 * with one text field. Inflated rows keep a ViewHolder in their tag, so recycled rows skip
 * findViewById.
 */
package com.rensaren.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaren.R;

import java.util.List;

public class UserLabelView
  extends BaseAdapter
{
  private List<String> userLabelList;
  private LayoutInflater layoutInflater;
  
  public UserLabelView(Context context, List<String> userLabelList)
  {
    this.userLabelList = userLabelList;
    this.layoutInflater = LayoutInflater.from(context);
  }
  
  public int getCount()
  {
    return this.userLabelList.size();
  }
  
  public Object getItem(int position)
  {
    return this.userLabelList.get(position);
  }
  
  /**
   * Every row reports id 0, so ids cannot tell rows apart.
   */
  public long getItemId(int position)
  {
    return 0L;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;
    // Rows are inflated only when no recycled view is offered; otherwise the holder is read back
    // from the tag.
    if (convertView == null)
    {
      convertView = this.layoutInflater.inflate(R.layout.item_user_label_view, null);
      
      holder = new ViewHolder();
      holder.text = convertView.findViewById(R.id.tab_name);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    String info = this.userLabelList.get(position);
    // A null entry leaves whatever text a recycled row already shows.
    if (info != null) {
      holder.text.setText(info);
    }
    return convertView;
  }
  
  class ViewHolder
  {
    TextView text;
    
    ViewHolder() {}
  }
}
