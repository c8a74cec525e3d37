/*
 * Application subclass that, when the process starts, initialises the xUtils framework and passes
 * the server url string resource to HttpUtils. It also holds one map of download states, keyed by
 * file id, that any screen can reach, and reads the installed version name.
 */
package com.frame;

import android.app.Application;
import android.content.pm.PackageManager;

import com.frame.entity.DownloadFileState;
import com.frame.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * Application基类
 */
public class BaseApplication extends Application {
    //正在下载的文件，key为文件id
    public Map<String, DownloadFileState> downloadFileStateMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        HttpUtils.initServerUrl(getString(R.string.server_url));
    }

    //获取当前版本名称
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be found, callers get an empty string rather than null.
            return "";
        }
    }
}
