// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), written for this project: no WeChat app runs here, so a payment is answered unpaid (cancelled).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final int PAY_ANSWER = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registered;
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                registered = id != null && !id.isEmpty() && (appId == null || appId.equals(id)) ? id : null;
                return registered != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
                // The intent is ignored, unlike the real SDK, which reads WeChat's answer from it
                // and passes that answer to the handler.
                handler = h;
                return h != null;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (registered == null || !registered.equals(req.appId) || !req.checkArgs()) {
                    return false;
                }
                // No WeChat app is opened, unlike the real SDK; each valid request is answered as
                // cancelled on the main thread.
                BaseResp resp = new BaseResp();
                resp.errCode = PAY_ANSWER;
                IWXAPIEventHandler h = handler;
                if (h != null) {
                    new Handler(Looper.getMainLooper()).post(() -> h.onResp(resp));
                }
                return true;
            }
        };
    }
}
