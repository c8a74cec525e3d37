/*
 * Callback that receives a fragment's view once that view has been created.
 */
package com.frame.fragment;

import android.view.View;

/**
 * fragment视图创建完成回调
 */
public interface IFragmentDelegate {
    void onLoadView(View view);
}
