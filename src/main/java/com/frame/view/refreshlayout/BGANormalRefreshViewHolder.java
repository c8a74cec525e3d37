/*
 * Extends the library's normal refresh header only to set its four status texts in the
 * constructor: pull down, release to refresh, refreshing and loading more.
 */
package com.frame.view.refreshlayout;

import android.content.Context;

/**
 * The library's arrow-and-spinner header with the project's own texts.
 */
public class BGANormalRefreshViewHolder extends cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder {

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
        setPullDownRefreshText("下拉刷新");
        setReleaseRefreshText("释放立即刷新");
        setRefreshingText("正在刷新...");
        setLoadingMoreText("正在加载更多...");
    }
}
