/*
 * Lets the user top up a wallet by choosing a preset amount or typing one, choosing WeChat Pay or
 * Alipay, and pressing pay, which posts an order request and hands the server's reply to PayUtils.
 * payPrice and payType are shared state: the price grid, the text watcher and the pay-type list
 * write them, and payBtn reads them when it builds the request. While loading, the screen also
 * fetches the wallet and shows the personal, enterprise and combined balances. The navigation
 * bar's right button opens the wallet log.
 */
package com.rensaren.activity.main.user.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.activity.main.user.wallet.log.WalletLogActivity;
import com.rensaren.base.AppActivity;
import com.rensaren.model.UserWallet;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.utils.PayUtils;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.CheckBox;
import com.frame.view.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet_manage)
public class WalletManageActivity extends AppActivity {

    @ViewInject(R.id.navigationView)
    NavigationView navigationView;
    @ViewInject(R.id.priceRecyclerView)
    RecyclerView priceRecyclerView;
    @ViewInject(R.id.priceEditView)
    EditText priceEditView;
    @ViewInject(R.id.payTypeRecyclerView)
    RecyclerView payTypeRecyclerView;
    @ViewInject(R.id.personalBalance)
    TextView personalBalance;
    @ViewInject(R.id.enterpriseBalance)
    TextView enterpriseBalance;
    @ViewInject(R.id.balance)
    TextView balance;

    PriceAdapter priceAdapter;
    PayTypeAdapter payTypeAdapter;
    /**
     * Top-up amount in yuan. It starts at 10 to match PriceAdapter.selectPrice, so the first
     * preset is both highlighted and paid until the user changes it.
     */
    float payPrice = 10;
    /**
     * Payment channel code sent to the server, either "WX" or "ALI". PayTypeAdapter's constructor
     * also sets it to "WX" when it pre-checks WeChat.
     */
    String payType = "WX";

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Three columns, so the six presets fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        priceRecyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        priceAdapter = new PriceAdapter(priceRecyclerView);
        // Preset amounts in yuan. One of them must equal the starting selectPrice of 10, or no
        // preset is highlighted at first.
        List<Integer> datas = new ArrayList<>();
        datas.add(10);
        datas.add(50);
        datas.add(100);
        datas.add(200);
        datas.add(500);
        datas.add(1000);
        priceAdapter.setData(datas);
        priceRecyclerView.setAdapter(priceAdapter);

        payTypeAdapter = new PayTypeAdapter(payTypeRecyclerView);
        payTypeRecyclerView.setAdapter(payTypeAdapter);

        HttpParams httpParams = new HttpParams(getContext(), R.string.http_get_user_wallet);

        new HttpUtils(getContext()).post(httpParams, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult httpResult) throws JSONException {
                super.onSuccess(httpResult);
                // Balances are shown only when the result holds exactly one wallet record.
                // Otherwise the labels keep their layout text.
                if (httpResult.getTotal() == 1) {
                    UserWallet userWallet = httpResult.getModelForList(UserWallet.class);
                    personalBalance.setText(String.format("¥%.2f", userWallet.personalBalance));
                    enterpriseBalance.setText(String.format("¥%.2f", userWallet.enterpriseBalance));
                    // The total is the sum of both balances, so 12.5 and 3 show as ¥15.50.
                    balance.setText(String.format("¥%.2f", userWallet.personalBalance + userWallet.enterpriseBalance));
                }
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        priceEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the preset highlight, because 0 matches no preset. This includes
                // the setText("") that a preset tap makes, which is why the tap sets selectPrice
                // only after clearing the box.
                priceAdapter.selectPrice = 0;
                priceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank input leaves payPrice at its previous value. Text that fails to parse sets
                // it to 0, which the server refuses, rather than paying the last amount.
                if (priceEditView.getText().toString().trim().length() > 0) {
                    try {
                        payPrice = Float.parseFloat(priceEditView.getText().toString());
                    } catch (Exception e) {
                        payPrice = 0;

                    }
                }
            }
        });
        // Opens the transaction log for this wallet.
        navigationView.setRightButtonClick(view -> {
            Intent intent = new Intent(WalletManageActivity.this, WalletLogActivity.class);
            startActivity(intent);
        });
    }

    @Event(R.id.payBtn)
    private void payBtn(View view) {
        // Bound to the pay button through xUtils @Event. The request is built by hand from
        // server_url, not from a string resource as the balance request is.
        RequestParams requestParams = new RequestParams(getString(R.string.server_url) + "finance/payModule/unionUnifiedOrder");
        requestParams.addBodyParameter("payType", payType);
        LogUtil.e("充值金额:" + payPrice);
        // The server takes the amount in fen: yuan times 100, cut to an int. For example, 25.5
        // becomes 2550 and 0.019 becomes 1.
        requestParams.addBodyParameter("totalAmt", "" + ((int) (payPrice * 100)));
        LogUtil.e("充值金额:" + requestParams.getParams("totalAmt").get(0).getValueStrOrNull());
        // Any payType other than "WX" takes the Alipay branch below.
        if ("WX".equals(payType)) {
            LogUtil.e("微信支付");
            requestParams.addBodyParameter("ipAddress", "127.0.0.1");
            new HttpUtils(this).setLoadingView(loadingView).post(requestParams, new HttpDelegate() {
                @Override
                public void onSuccess(HttpResult httpResult) throws JSONException {
                    super.onSuccess(httpResult);
                    // The data object must hold appid, timestamp, sign, prepayid, partnerid,
                    // noncestr and package. getString throws JSONException if any of them is
                    // missing.
                    JSONObject jsonObject = httpResult.getData();
                    LogUtil.e(jsonObject.getString("appid"));
                    PayUtils.weixinPay(WalletManageActivity.this, jsonObject.getString("timestamp"), jsonObject.getString("sign")
                            , jsonObject.getString("prepayid"), jsonObject.getString("partnerid"), jsonObject.getString("appid"), jsonObject.getString("noncestr"), jsonObject.getString("package"));

                }
            });
        } else {
            new HttpUtils(this).setLoadingView(loadingView).post(requestParams, new HttpDelegate() {
                @Override
                public void onSuccess(HttpResult httpResult) throws JSONException {
                    super.onSuccess(httpResult);
                    JSONObject jsonObject = httpResult.getData();
                    // For Alipay, the server sends one order string, orderStr, which is passed on
                    // as it is.
                    PayUtils.alipay(WalletManageActivity.this, jsonObject.getString("orderStr"));
                }
            });
        }
    }

    /**
     * Holds the Integer presets. selectPrice is the highlighted preset, and 0 means none is
     * highlighted, as after typing a custom amount.
     */
    class PriceAdapter extends ZHRecyclerViewAdapter {
        public Integer selectPrice = 10;

        public PriceAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_top_up_price);
            this.setOnRVItemClickListener((parent, itemView, position) -> {
                // Clearing the box fires the watcher, which zeroes selectPrice. It has to run
                // before selectPrice is set, or the watcher would erase the new choice.
                priceEditView.setText("");
                selectPrice = (Integer) getItem(position);
                this.notifyDataSetChangedWrapper();
                // The tapped preset becomes the amount to pay. afterTextChanged leaves payPrice
                // alone on blank text, so it won't override this.
                payPrice = selectPrice;
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Object model) {
            TextView textView = helper.getTextView(R.id.priceView);
            textView.setText(String.format(getString(R.string.price_unit), model));
            // Each row is reset to the unselected style first, because recycled views keep the
            // look of their previous row.
            textView.setBackgroundResource(R.drawable.shape_white_radius_bg);
            textView.setTextColor(Color.BLACK);
            // Compares int values rather than Integer references, which are not guaranteed equal
            // for the same number.
            if (selectPrice.intValue() == ((Integer) getItem(position)).intValue()) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.shape_primary_radius_bg);
            }
        }
    }

    /**
     * Offers WeChat and Alipay as a single choice. WeChat is pre-checked, and selectItem always
     * points at the one row whose isChecked is true.
     */
    class PayTypeAdapter extends ZHRecyclerViewAdapter<PayTypeAdapter.PayType> {

        PayType selectItem = null;

        public PayTypeAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_play_type);
            List<PayType> payTypes = new ArrayList<>();
            PayType wxPay = new PayType(getString(R.string.wei_chat_pay), R.drawable.weixin_pay);
            wxPay.isChecked = true;
            wxPay.payType = "WX";
            payTypes.add(wxPay);
            selectItem = wxPay;
            payType = wxPay.payType;
            PayType aliPay = new PayType(getString(R.string.ali_pay), R.drawable.al_pay);
            aliPay.payType = "ALI";
            payTypes.add(aliPay);
            this.setData(payTypes);
            this.setOnRVItemClickListener((parent, itemView, position) -> {
                // The previous row is unchecked before the new one is checked, so at most one row
                // is ever checked.
                if (selectItem != null)
                    selectItem.isChecked = false;
                selectItem = getItem(position);
                selectItem.isChecked = true;
                // Keeps the activity's payType in step with the visible choice.
                payType = selectItem.payType;
                this.notifyDataSetChangedWrapper();
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PayType model) {
            helper.getImageView(R.id.imageView).setImageResource(model.icon);
            helper.getTextView(R.id.titleView).setText(model.name);
            CheckBox checkBox = helper.getView(R.id.checkbox);
            // The checkbox only mirrors isChecked, so a redraw is what shows a new selection.
            checkBox.setCheck(model.isChecked);
        }

        /**
         * One payment option. payType is the code sent to the server, and icon is a drawable
         * resource id.
         */
        class PayType {
            boolean isChecked = false;
            public String payType;
            public String name;
            public int icon;


            public PayType(String name, int icon) {
                this.name = name;
                this.icon = icon;
            }
        }
    }
}
