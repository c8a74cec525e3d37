// Stand-in for the BGABaseAdapter library (cn.bingoogolapple.baseadapter), written for this project: row click listener.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnRVItemClickListener {
    void onRVItemClick(ViewGroup parent, View itemView, int position);
}
