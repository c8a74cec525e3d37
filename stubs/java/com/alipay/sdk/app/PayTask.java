// Stand-in for the Alipay SDK (com.alipay.sdk), written for this project: no Alipay runs here, so a payment is answered unpaid (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String ANSWER = "6001";

    public PayTask(Activity activity) {
    }

    /** Blocking, like the SDK: must not run on the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not run on the main thread");
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", orderInfo == null || orderInfo.isEmpty() ? "4000" : ANSWER);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
