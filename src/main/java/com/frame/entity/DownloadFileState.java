/*
 * Tracks one file download per id in an application-wide map, so that the same file is not fetched
 * twice at once. The constructor registers itself in that map. Callers can find an existing entry
 * with getDownloadFileState, attach progress views, set url and then call start. During the
 * download, start reports the percentage to every attached view and passes each event on to the
 * optional callback. Success, error, cancellation and finish each clear the views and remove the
 * map entry.
 */
package com.frame.entity;

import android.content.Context;

import com.frame.BaseApplication;
import com.frame.activity.BaseActivity;
import com.frame.interfaces.IDownloadCallback;
import com.frame.utils.DownloadFileUtils;
import com.frame.view.CircleProgressView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 文件下载状态类
 * 这个类的主要作用是，避免同时下载多个相同的文件，不停的下载浪费资源
 */

public class DownloadFileState {

    public String id;
    public String url;
    public boolean isDownload = false;//默认没有正在下载文件
    public int proValue = 0;//文件下载进度
    /**
     * Views are keyed by a caller-chosen string, so adding a second view under the same key
     * replaces the first.
     */
    Map<String, CircleProgressView> circleProgressViewMap = new HashMap<>();
    private Context context;

    public DownloadFileState(Context context, String id) {
        this.id = id;
        this.context = context;
        // The cast throws ClassCastException unless the context is a BaseActivity, and start
        // relies on the same cast.
        BaseApplication application = ((BaseActivity) context).application;
        // Putting under an id that is already registered replaces the earlier state object.
        application.downloadFileStateMap.put(id, this);
    }

    //获取已登记的DownloadFileState
    public static DownloadFileState getDownloadFileState(Context context, String id) {
        BaseApplication application = ((BaseActivity) context).application;
        // 如果没有下载过这个文件，返回null;
        return application.downloadFileStateMap.get(id);
    }

    public void addCircleProgressView(String context, CircleProgressView circleProgressView) {
        circleProgressViewMap.put(context, circleProgressView);
    }

    public void start(final IDownloadCallback callback) {
        // A second start while a download is running returns without doing anything. With no url
        // set, start also returns early and isDownload stays false.
        if (isDownload) return;
        if (url == null) return;
        final BaseApplication application = ((BaseActivity) context).application;
        // 设置初始进度值
        proValue = 0;
        // 设置正在下载
        isDownload = true;
        new DownloadFileUtils(context).downloadFile(this.url, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                if (callback != null) callback.onWaiting();
            }

            @Override
            public void onStarted() {
                if (callback != null) callback.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplying as long before dividing avoids int overflow on large files, e.g. 512
                // of 2048 bytes gives 25. An unknown length (0 or less) shows 0.
                proValue = total > 0 ? (int) (current * 100 / total) : 0;
                // Every attached view gets the same percentage on each progress event.
                for (String key : circleProgressViewMap.keySet()) {
                    circleProgressViewMap.get(key).setCurrent(proValue);
                }
                if (callback != null) callback.onLoading(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                LogUtil.e("下载完毕" + result.getPath());
                // The callback runs while this entry is still registered. onError and onCancelled
                // remove the entry before calling back.
                if (callback != null) callback.onSuccess(result);
                // 下载完成清除下载状态
                circleProgressViewMap.clear();
                application.downloadFileStateMap.remove(id);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 下载失败清除下载状态
                circleProgressViewMap.clear();
                application.downloadFileStateMap.remove(id);
                if (callback != null) callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // 下载取消清除下载状态
                circleProgressViewMap.clear();
                application.downloadFileStateMap.remove(id);
                if (callback != null) callback.onCancelled(cex);
            }

            // Resetting isDownload here lets this same object be started again. Removing an id
            // that is already gone leaves the map unchanged.
            @Override
            public void onFinished() {
                // 设置没有正在下载
                isDownload = false;
                // 下载结束清除下载状态
                circleProgressViewMap.clear();
                application.downloadFileStateMap.remove(id);
                if (callback != null) callback.onFinished();
            }
        });
    }
}
