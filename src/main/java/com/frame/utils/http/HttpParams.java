/*
 * Request parameters whose URI is HttpUtils.serverUrl followed by a relative path from a string
 * resource, so HttpUtils.initServerUrl must run before any are built.
 */
package com.frame.utils.http;

import android.content.Context;

import org.xutils.http.RequestParams;

public class HttpParams extends RequestParams {

    public HttpParams(Context context, int id) {
        this(context.getString(id));
    }

    public HttpParams(Context context, int id, String[] params) {
        // Each array element fills one %s in order; for example, order/%s/item/%s with {"7","9"}
        // gives order/7/item/9.
        this(String.format(context.getString(id), params));
    }

    public HttpParams(String url) {
        setUri(HttpUtils.serverUrl + url);
    }

    public static HttpParams createNativeOrderByCreateTime(Context context, int id) {
        HttpParams httpParams = new HttpParams(context, id);
        httpParams.addParameter("orderByName", "CREATE_TIME");
        httpParams.addParameter("orderByNameNative", true);
        return httpParams;
    }
}
