/*
 * Downloads a server-relative file with xUtils into a download folder under external storage,
 * after making sure the write-storage permission is held. downloadFile checks the permission
 * first. If it is missing, downloadFile installs a one-shot handler on the hosting BaseActivity
 * and asks through EasyPermissions. That handler either calls downloadFile again or reports the
 * denial and finishes the callback. On that path the constructor's context is cast to both
 * BaseActivity and Activity. deleteFile removes a single file or a whole directory tree.
 */
package com.frame.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.frame.R;
import com.frame.activity.BaseActivity;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class DownloadFileUtils implements EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_STORAGE_PERMISSION = 1;
    Context context;


    public DownloadFileUtils(Context context){
        this.context = context;
    }


    //获取下载到本地存储地址
    public static String getPath(Context context){
        // For package com.frame this gives the external storage root plus /com.frame/download/;
        // the trailing slash lets downloadFile append the file name directly.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName()+"/download/";
        return filePath;
    }

    //删除文件
    public void deleteFile(File file) {
        // Directories are emptied depth-first before being deleted themselves, because File.delete
        // fails on a non-empty directory.
        if(file.isDirectory()) {
            File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
            // listFiles returns null on an I/O error, and the loop condition then treats the
            // directory as empty.
            for(int i = 0;files != null && i < files.length;i ++) { // 遍历目录下所有的文件
                deleteFile(files[i]); // 把每个文件用这个方法进行迭代
            }
            file.delete();
        } else if(file.exists()) {
            LogUtil.e("删除:" + file.getPath() + "成功");
            file.delete();
        }
    }


    //下载文件，有具体进度显示，需要下载文件uri
    @AfterPermissionGranted(REQUEST_STORAGE_PERMISSION)
    public void downloadFile(String uri,Callback.ProgressCallback<File> callback) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this.context, perms)) {
            String state = Environment.getExternalStorageState();
            // If storage is not mounted, nothing is started and the callback is never called.
            if(state.equals(Environment.MEDIA_MOUNTED)){
                //外部存储可用
                String filePath = getPath(this.context);

                //设置文件名
                String savePath = filePath +uri.substring(uri.lastIndexOf("/")+1,uri.length());
                // savePath keeps only the text after the last slash of uri, so files/a.pdf is
                // saved as a.pdf; a uri with no slash is used whole, because lastIndexOf returns
                // -1 and adding 1 gives 0.
                LogUtil.e("缓存路径为:"+savePath);
                File file = new File(filePath);
                // Only the folder is created here; xUtils writes the file itself at savePath.
                if(!file.exists()){//文件名不存在，创建文件名
                    file.mkdirs();
                }
                RequestParams params = new RequestParams();
                params.setUseCookie(true);// 开启CookieRequest
                // uri is appended to the server_url resource unchanged, so it must be relative to
                // that base.
                params.setUri(this.context.getResources().getString(R.string.server_url) + uri);// 设置文件下载地址
                params.setSaveFilePath(savePath); // 设置文件下载完成后的存储路径
                params.setAutoRename(false);// 断点下载时，是否自动根据文件名自动命名
                x.http().get(params, callback);//开始下载

            }

        } else {
            // Ask for one permission
            LogUtil.e("需要去申请权限");
            ((BaseActivity)context).requestPermissionsResult = (requestCode, permissions, grantResults) -> {
                // Runs on the storage permission answer: downloads once granted, else ends the
                // callback (asking again here would loop on every denial).
                if (requestCode != REQUEST_STORAGE_PERMISSION) return;
                if (EasyPermissions.hasPermissions(this.context, perms)) downloadFile(uri,callback);
                else { onPermissionsDenied(requestCode, null); callback.onFinished(); }
            };
            // The handler is set before the request so that the activity's permission result can
            // reach it; a context that is not a BaseActivity makes the cast above throw
            // ClassCastException.
            EasyPermissions.requestPermissions((Activity)this.context, "启动应用需要文件操作权限",
                    REQUEST_STORAGE_PERMISSION, perms);
        }
    }




    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the storage request code shows the toast; the handler in downloadFile calls this
        // with a null list, which is not read.
        if(requestCode == REQUEST_STORAGE_PERMISSION){
            Toast.makeText(this.context, "您拒绝了「启动应用」所需要的相关权限!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty because the retry after a grant runs through the handler set in downloadFile.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
