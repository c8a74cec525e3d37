/*
 * Abstract RecyclerView adapter for a single item layout; its constructor only forwards the
 * RecyclerView and the layout id to BGARecyclerViewAdapter.
 */
package com.frame;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;

/**
 * 单一item布局的RecyclerView适配器，子类实现fillData
 */
public abstract class ZHRecyclerViewAdapter<T> extends BGARecyclerViewAdapter<T> {

    public ZHRecyclerViewAdapter(RecyclerView recyclerView, int layoutId) {
        super(recyclerView, layoutId);
    }
}
