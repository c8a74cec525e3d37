package com.frame.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Hands the server's unified order to the WeChat or Alipay SDK and tells the user how the
 * payment ended. The wallet itself is credited by the server, not here.
 */
public class PayUtils {

    public static void weixinPay(Activity activity, String timestamp, String sign, String prepayid, String partnerid,
                                 String appid, String noncestr, String packageValue) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appid);
        api.registerApp(appid);
        api.handleIntent(activity.getIntent(), resp -> tell(activity,
                resp.errCode == BaseResp.ErrCode.ERR_OK ? "支付成功" : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败"));
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = packageValue;
        req.sign = sign;
        if (!api.sendReq(req)) {
            tell(activity, "微信支付无法发起");
        }
    }

    public static void alipay(Activity activity, String orderStr) {
        // payV2 blocks until the payment ends, so it runs off the main thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderStr, true);
            String status = result.get("resultStatus");
            activity.runOnUiThread(() -> tell(activity,
                    "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "支付已取消" : "支付失败"));
        }).start();
    }

    private static void tell(Activity activity, String message) {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
