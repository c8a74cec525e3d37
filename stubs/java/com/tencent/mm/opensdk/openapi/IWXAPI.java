// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), written for this project: the app's link to WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Sets the handler that WeChat's answers reach. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(PayReq req);
}
