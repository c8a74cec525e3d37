/*
 * Shows the details of one charging order passed in through the launching Intent, and lets the
 * user post a comment on that order's power station. initViewData reads the ChargeOrder extra,
 * fills the text views, and maps the status code to a label and a colour. submit then reuses the
 * same chargeOrder field to build the request, so it can only work after initViewData has stored
 * it. After a successful post the screen shows a toast and closes itself.
 */
package com.rensaren.activity.main.order.order_info;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ChargeOrder;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;

import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_order_info)
public class OrderInfoActivity extends AppActivity {

    ChargeOrder chargeOrder;
    @ViewInject(R.id.comments)
    EditText comments;

    @Event(value = R.id.submit)
    private void submit(Button button) {
        // Only the length is tested, so empty text is rejected before any request is made but
        // whitespace-only text still passes.
        if (comments.getText().toString().length() == 0) {
            toastMessage("请输入评论信息");
            return;
        }
        // The keyboard closes before the post starts. finish is only reached in onSuccess, so a
        // failed post keeps the screen and the typed comment in place.
        closeKey();
        HttpParams httpParams = new HttpParams(getContext(), R.string.http_ps_comments_add);
        httpParams.addBodyParameter("comments", comments.getText().toString());
        httpParams.addBodyParameter("powerStationId", chargeOrder.powerStationId);
        new HttpUtils(this).setLoadingView(loadingView).post(httpParams, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult httpResult) throws JSONException {
                super.onSuccess(httpResult);
                toastMessage("提交成功");
                finish();
            }
        });
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

    }

    @Override
    protected void initViewData() {
        super.initViewData();
        // The extra is looked up under the ChargeOrder class name, so the caller must have put it
        // under that same key.
        chargeOrder = (ChargeOrder) getIntent().getSerializableExtra(ChargeOrder.class.getName());
        ((TextView) findViewById(R.id.orderNum)).setText("订单号:" + chargeOrder.chargeNum);
        String status;
        // Only status "2" switches to colorOrderOver. Every other code, including unknown ones,
        // keeps colorPrimary.
        int colorId = R.color.colorPrimary;
        switch (chargeOrder.orderSta) {
            case "0":
                status = "未开始充电";
                break;
            case "1":
                status = "充电中";
                break;
            case "2":
                status = "充电完成";
                colorId = R.color.colorOrderOver;
                break;
            case "3":
                status = "异常订单";
                break;
            case "4":
                status = "待支付";
                break;
            case "9":
                status = "已取消";
                break;
            // An unlisted code such as "5" shows the fallback label instead of failing.
            default:
                status = "未知状态";
                break;

        }
        ((TextView) findViewById(R.id.orderSta)).setText(status);
        ((TextView) findViewById(R.id.orderSta)).setTextColor(getResources().getColor(colorId));
        ((TextView) findViewById(R.id.carInfo)).setText(chargeOrder.carInfo);
        ((TextView) findViewById(R.id.chargeCapacity)).setText(String.format("%.2f度", chargeOrder.chargeCapacity));
        ((TextView) findViewById(R.id.createTime)).setText(chargeOrder.createTime);
        ((TextView) findViewById(R.id.actuallyMoney)).setText(String.format("%.2f元", chargeOrder.actuallyMoney));
        ((TextView) findViewById(R.id.powerStationName)).setText(chargeOrder.powerStationName);
    }
}
