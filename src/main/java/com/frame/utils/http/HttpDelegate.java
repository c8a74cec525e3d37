/*
 * Callback base for HttpUtils requests. Every method does nothing except onError, which logs the
 * message, and subclasses override only what they need.
 */
package com.frame.utils.http;

import org.json.JSONException;
import org.xutils.common.util.LogUtil;

import java.util.List;

/**
 * HttpUtils请求回调，按需重写
 */
public class HttpDelegate {

    public void onStart() {
    }

    public void onSuccess(HttpResult result) throws JSONException {
    }

    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.e("请求失败:" + ex.getMessage());
    }

    public void onFinished() {
    }

    //RefreshRecyclerFragment绘制完一页数据后回调
    public void onDrawFinished(List list) {
    }
}
