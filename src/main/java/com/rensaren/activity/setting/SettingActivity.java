/*
 * Builds the settings list from cell models: four title/value rows (privacy agreement, service
 * agreement, clear cache, version), a divider, a login cell and another divider. A tap on a
 * title/value row is routed by position. Rows 0 and 1 open web pages, row 3 runs the version
 * check, and row 2 has no action. Tapping the login cell asks to log out, but only while isLogin()
 * is true. Logging out clears the stored and in-memory user and posts an event, and onMessageEvent
 * redraws the list so the cell's label follows the login state.
 */
package com.rensaren.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ClientUser;
import com.frame.activity.WebViewActivity;
import com.frame.bga.ZHBGADivider;
import com.frame.entity.CellLine;
import com.frame.entity.CellTitle;
import com.frame.entity.CellTitleValue;
import com.frame.entity.MessageEvent;
import com.frame.utils.DataUtils;
import com.frame.utils.VersionUtils;
import com.frame.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends AppActivity {
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    Adapter adapter;
    /**
     * Tags the login cell so fillData can find it and style it.
     */
    final int LOG_STA_ID = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
        List<Object> data = new ArrayList<>();
        CellTitleValue item = new CellTitleValue();
        item.setTitle("隐私协议");
        data.add(item);
        item = new CellTitleValue();
        item.setTitle("服务协议");
        data.add(item);
        item = new CellTitleValue();
        item.setTitle("清除缓存");
        item.setValue("0.0MB");
        data.add(item);
        item = new CellTitleValue();
        item.setTitle("版本");
        item.setValue(application.getVersionName());
        data.add(item);
        data.add(new CellLine());
        CellTitle title = new CellTitle();
        // The cell gets no title here. fillData sets its text from the login state each time it
        // binds.
        title.setId(LOG_STA_ID);
        data.add(title);
        data.add(new CellLine());
        adapter = new Adapter(recyclerView);
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The adapter must already exist here, since initViewData creates it.
        adapter.setOnRVItemClickListener((parent, itemView, position) -> {
            Object o = adapter.getItem(position);
            if (o instanceof CellTitleValue) {
                // These indexes follow the order of the rows added in initViewData. Reordering the
                // data means updating them too.
                if (position == 0) {
                    Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                    intent.putExtra("TITLE_DATA", "隐私协议");
                    intent.putExtra("URL_DATA", getString(R.string.server_url) + "public/syyc_privacy_protocol.html");
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                    intent.putExtra("TITLE_DATA", "服务协议");
                    intent.putExtra("URL_DATA", getString(R.string.server_url) + "public/syyc_user_service_protocol.html");
                    startActivity(intent);
                } else if (position == 3) {
                    new VersionUtils(this).start(loadingView);
                }
            } else if (o instanceof CellTitle) {
                // When not logged in, tapping the cell does nothing in this handler.
                if (isLogin()){
                    logOut();
                }
            }
        });
    }

    private void logOut() {
        new AlertDialog(this).builder().setTitle("登出")
                .setMsg("确定登出?")
                .setPositiveButton("确定", v -> {
                    // Removes the saved ClientUser, which is stored under its class name, then
                    // clears the live copy, so both the stored and the in-memory login are gone.
                    DataUtils.removeKey(SettingActivity.this, ClientUser.class.getName());
                    application.loginUser = null;
                    // Tells other subscribers about the change. This activity gets the event too,
                    // in onMessageEvent.
                    EventBus.getDefault().post(new MessageEvent<>("EVENT_LGOIN_SUCCESS_OR_OUT", null));
                    // Redraws the list so the cell now reads 登录, because loginUser is null.
                    adapter.notifyDataSetChangedWrapper();
                    toastMessage("登出成功");
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    /**
     * Mixed-row adapter. getItemViewType returns a layout resource id for each model type, and the
     * base adapter inflates that id.
     */
    class Adapter extends BGARecyclerViewAdapter {

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Object model) {
            if (model instanceof CellTitleValue) {
                CellTitleValue cellTitleValue = (CellTitleValue) model;
                helper.setText(R.id.title, cellTitleValue.title).setText(R.id.value, cellTitleValue.value);
            } else if (model instanceof CellTitle) {
                if (((CellTitle) model).id == LOG_STA_ID) {
                    // The label is read from application.loginUser at bind time, so any refresh
                    // brings it up to date. CellLine rows need no data.
                    helper.setText(R.id.title, application.loginUser == null ? "登录": "退出登录");
                    helper.getTextView(R.id.title).setGravity(Gravity.CENTER);
                    helper.getView(R.id.arrow).setVisibility(View.GONE);
                }
            }
        }

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            if (o instanceof CellTitleValue) {
                return R.layout.item_model_cell_title_value;
            } else if (o instanceof CellTitle) {
                return R.layout.item_model_cell_title;
            } else if (o instanceof CellLine) {
                return R.layout.item_model_cell_line;
            }
            // Models of any other type fall back to the base adapter's view type.
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only the login/logout event is handled. A refresh keeps the cell's label right when the
        // login changes elsewhere in the app.
        switch (messageEvent.codeStr) {
            case "EVENT_LGOIN_SUCCESS_OR_OUT":
                adapter.notifyDataSetChangedWrapper();
                break;
        }
    }
}
