/*
 * Wraps xUtils POST for the app's JSON API. Each request gets an X-Requested-With header and the
 * stored access token, and shows the optional loading views. The reply envelope of code, mess and
 * data becomes an HttpResult for the caller's HttpDelegate. Codes 1 and 200 succeed, code -1
 * refreshes the token and posts the same params again, and other codes show the server message.
 * serverUrl is static and must be set first; the loading views are per instance and are set
 * through the chained setters before post.
 */
package com.frame.utils.http;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.frame.utils.DataUtils;
import com.frame.view.LoadingView;

import java.io.File;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class HttpUtils {

    public static String serverUrl;
    /**
     * The storage key for the token in DataUtils.
     */
    public static String ACCESS_TOKEN = "accessToken";
    /**
     * The relative path of the refresh endpoint, and also the suffix that marks a request as the
     * refresh itself.
     */
    public static String refreshAccessToken = "refreshAccessToken";
    Context context;
    private LoadingView loadingView;
    private View loadView;

    public static void initServerUrl(String url) {
        serverUrl = url;
    }

    public HttpUtils(Context context) {
        this.context = context;
    }

    /**
     * 上传文件
     *
     * @param address
     * @param file
     * @param delegate
     */
    public void uploadFile(String address, File file, HttpDelegate delegate) {
        // The address is used as given, without serverUrl, and the file is sent as multipart part
        // "file".
        RequestParams params = new RequestParams(address);
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        post(params, delegate);
    }

    public HttpUtils post(final RequestParams params, final HttpDelegate delegate) {

        // onStart runs again when a request is replayed after a refresh, so the delegate can see
        // it twice for one call.
        delegate.onStart();

        if (loadingView != null) {
            loadingView.show();
        }

        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }

        params.addHeader("X-Requested-With", "XMLHttpRequest");
        // Removing first makes a replayed params object carry the refreshed token instead of a
        // second, stale value.
        params.removeParameter("accessToken");
        params.addParameter("accessToken", DataUtils.getString(context, ACCESS_TOKEN));

        x.http().post(params, new Callback.CacheCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    LogUtil.e(jsonObject.toString());

                    final int HTTP_OK = 200;
                    final int HTTP_SUCCESS = 1;
                    final int HTTP_ERROR_LOGIN = -1;

                    int code = jsonObject.getInt("code");

                    boolean isSuccess = (code == HTTP_SUCCESS || code == HTTP_OK);

                    if (isSuccess) {
                        HttpResult result = new HttpResult();
                        result.setCode(code);
                        if (!jsonObject.isNull("mess"))
                            result.setMess(jsonObject.getString("mess"));
                        // Example: {"code":1,"data":[...]} fills dataArray and leaves getData
                        // null, so callers must know the endpoint's shape.
                        if (!jsonObject.isNull("data")) {
                            Object data = jsonObject.get("data");
                            if (data instanceof JSONObject) {
                                result.setData(jsonObject.getJSONObject("data"));
                            } else if (data instanceof JSONArray) {
                                result.setDataArray(jsonObject.getJSONArray("data"));
                            } else {
                                result.setDataObj(data);
                            }
                        }
                        // A JSONException thrown by the delegate's own onSuccess is also caught
                        // below and reported to its onError.
                        delegate.onSuccess(result);
                    } else {
                        // access_token过期; an expired answer to the refresh itself is shown as an error
                        if (code == HTTP_ERROR_LOGIN && !params.getUri().endsWith(refreshAccessToken)) {
                            // Logged in means a token is stored; without one the expired reply is
                            // only logged, and the delegate gets neither onSuccess nor onError.
                            boolean isLogin = DataUtils.getString(context, ACCESS_TOKEN) != null;
                            if (isLogin) {

                                LogUtil.e(jsonObject.getString("mess") + " 重新续期");

                                HttpParams httpParams = new HttpParams(refreshAccessToken);
                                httpParams.addParameter("accessToken", DataUtils.getString(context, ACCESS_TOKEN));

                                // The refresh goes through this same instance, so its loading
                                // views show again. Once the new token is stored, the original
                                // params and delegate are posted anew, and the caller's outcome
                                // comes from that replay.
                                post(httpParams, new HttpDelegate() {
                                    @Override
                                    public void onSuccess(HttpResult result) throws JSONException {
                                        super.onSuccess(result);
                                        String newAccessToken = result.getData().getString("accessToken");
                                        DataUtils.addItem(context, ACCESS_TOKEN, newAccessToken);
                                        LogUtil.d("刷新accessToken成功");
                                        post(params, delegate);
                                    }
                                });
                            } else {
                                LogUtil.d("没有登录！");
                            }
                        } else {
                            boolean isLogin = DataUtils.getString(context, ACCESS_TOKEN) != null;
                            if (!isLogin) {
                                LogUtil.d("没有登录！");
                            } else {
                                // 未插枪提示
                                String mess = jsonObject.getString("mess");
                                // Only this exact message reaches the delegate as an error; any
                                // other message is shown in a dialog, and the delegate gets
                                // neither onSuccess nor onError.
                                if (mess.equals("设备未插枪，请插枪")) {
                                    delegate.onError(new Throwable("设备未插枪，请插枪"), true);
                                } else {
                                    //提示错误信息
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                    dialog.setTitle("提示").setMessage(jsonObject.getString("mess")).setNegativeButton("确定", null).create().show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    delegate.onError(e, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                LogUtil.e("错误" + ex.getMessage());
                delegate.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtil.e("onCancelled");
            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the indicators are hidden however
                // the request ends. With a replay, the first onFinished hides them before the
                // refresh shows them again.
                delegate.onFinished();

                if (loadingView != null) {
                    loadingView.dismiss();
                }

                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onCache(JSONObject result) {
                // Returning false means a cached reply is not trusted and the network request goes
                // ahead.
                return false;
            }
        });
        return this;
    }

    public HttpUtils setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
        return this;
    }

    public HttpUtils setLoadView(View loadView) {
        this.loadView = loadView;
        return this;
    }

    /**
     * 获取Cookie
     *
     * @return
     */
    public static String getCookie(String name) {
        // Returns the value of the first stored cookie whose name equals name exactly, or null
        // when none matches.
        DbCookieStore instance = DbCookieStore.INSTANCE;
        List<HttpCookie> cookies = instance.getCookies();
        for (HttpCookie cookie : cookies) {
            String cookieName = cookie.getName();
            if (cookieName.equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
