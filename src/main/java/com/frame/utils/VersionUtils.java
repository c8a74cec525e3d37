/*
 * Checks the server for another app version and, when the reported version string differs from the
 * installed one, offers to download the package to external storage and open the system installer.
 * start posts to the version endpoint through HttpUtils and passes the reply's url to
 * downloadUpdateApk when the user confirms. The download reports into a ProgressDialog field that
 * each ending callback dismisses. The context must be a BaseActivity.
 */
package com.frame.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.frame.BaseApplication;
import com.frame.R;
import com.frame.activity.BaseActivity;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.AlertDialog;
import com.frame.view.LoadingView;

import java.io.File;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VersionUtils {

    BaseApplication application;

    /**
     * Any other Context fails this cast with ClassCastException.
     */
    public VersionUtils(Context context) {
        this.context = context;
        application = ((BaseActivity) context).application;
    }

    Context context;

    /**
     * With a null loadingView no spinner shows, and a matching version produces no toast.
     */
    public void start(final LoadingView loadingView) {

        HttpParams params = new HttpParams(context, R.string.http_version);

        new HttpUtils(context).setLoadingView(loadingView).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);

                // Data that was not a JSON object leaves getData null, so nothing happens; a
                // missing version, content or url key throws JSONException.
                if (result.getData() != null) {
                    String version = result.getData().getString("version");
                    String content = result.getData().getString("content");
                    String url = result.getData().getString("url");
                    // Any difference prompts, not only a higher number: server 1.2 against
                    // installed 1.3 still offers the update.
                    if (!version.equals(application.getVersionName())) {
                        new AlertDialog(context).builder().setTitle("发现新版本(" + version + ")").setMsg(content).setPositiveButton("立即更新", view -> {
                            downloadUpdateApk(url);
                        }).setNegativeButton("暂不更新", null).setCancelable(false).show();
                    } else {
                        if (loadingView != null) {
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Works depth first because File.delete fails on a non-empty directory; a null listFiles
     * result counts as no children.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        } else if (file.exists()) {
            LogUtil.e("删除:" + file.getPath() + "成功");
            file.delete();
        }
    }

    /**
     * Replaced on each download and used by the callbacks below; it is shown only when the first
     * progress report arrives.
     */
    ProgressDialog mProgressDialog;

    private void downloadUpdateApk(String url) {
        // Without mounted external storage nothing is downloaded and the user is not told.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mProgressDialog = new ProgressDialog(context);

            // The path is <external root>/<package name>; the server's url is relative and is
            // appended to the server_url resource.
            String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
            LogUtil.e("缓存路径为:" + SDPath);
            File file = new File(SDPath);
            if (!file.exists()) {// 判断目录是否存在
                file.mkdirs();
            }

            // Removes this directory and everything under it, including the directory just
            // created, so no earlier download remains.
            deleteFile(file);
            RequestParams requestParams = new RequestParams();

            // Uses the xUtils cookie store, the same one HttpUtils.getCookie reads.
            requestParams.setUseCookie(true);
            requestParams.setUri(context.getResources().getString(R.string.server_url) + url);
            requestParams.setSaveFilePath(SDPath);
            requestParams.setAutoRename(true);

            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    LogUtil.e("下载成功" + result.getPath());

                    //实现自动安装
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    String type = "application/vnd.android.package-archive";

                    //通过FileProvider获取文件的Uri
                    String author = context.getApplicationContext().getPackageName() + ".fileprovider";
                    // Built on every Android version though only N and later use it, so a
                    // FileProvider with authority <package>.fileprovider must be declared or this
                    // throws and nothing installs.
                    Uri data = FileProvider.getUriForFile(context, author, result);
                    //兼容版本N
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(data, type);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(result), type);
                    }
                    context.startActivity(intent);

                    mProgressDialog.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    LogUtil.e("下载失败" + ex.getMessage());
                    mProgressDialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    LogUtil.e("取消下载");
                    mProgressDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    LogUtil.e("结束下载");
                    // onFinished follows success, error and cancel, so the dialog closes however
                    // the download ends.
                    mProgressDialog.dismiss();
                }

                @Override
                public void onWaiting() {
                    LogUtil.e("等待下载");
                }

                @Override
                public void onStarted() {
                    LogUtil.e("开始下载");
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    LogUtil.e("正在下载中......");
                    // Reapplied on every report; calling show on a dialog that is already showing
                    // keeps it up. For example, total 5242880 and current 1048576 fill a fifth of
                    // the bar.
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMessage("正在下载中......");
                    mProgressDialog.show();
                    // 设置进度条的最大度和当前进度
                    mProgressDialog.setMax((int) total);
                    mProgressDialog.setProgress((int) current);
                }
            });
        }
    }
}
