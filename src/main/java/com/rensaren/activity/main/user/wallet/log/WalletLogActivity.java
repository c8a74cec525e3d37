/*
 * Shows the user's wallet transactions in a RefreshRecyclerFragment. initView adds and shows the
 * fragment. initViewData gives it a delegate that receives the fragment's RecyclerView, then
 * attaches a divider, the empty-list text, the adapter, the request params and the row class, and
 * starts loading.
 */
package com.rensaren.activity.main.user.wallet.log;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.UserWalletLog;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.bga.ZHBGADivider;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.http.HttpParams;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_user_wallet_log)
public class WalletLogActivity extends AppActivity {
    RefreshRecyclerFragment recyclerFragment;
    Adapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        recyclerFragment = new RefreshRecyclerFragment();
        addFragments(R.id.frameLayout, recyclerFragment);
        this.showFragment(recyclerFragment);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        // Setup runs inside the delegate because the RecyclerView belongs to the fragment.
        recyclerFragment.setDelegate(recyclerView -> {
            recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
            recyclerFragment.setNoDataView("暂无账单");
            adapter = new Adapter(recyclerView);
            recyclerFragment.setAdapter(adapter);
            HttpParams httpParams = new HttpParams(getString(R.string.http_user_wallet_log));
            recyclerFragment.setHttpParams(httpParams);
            recyclerFragment.setEntityClass(UserWalletLog.class);
            // Called last, so the adapter, params and entity class are all set before the first
            // request.
            recyclerFragment.loadData();
        });
    }

    class Adapter extends ZHRecyclerViewAdapter<UserWalletLog> {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_user_wallet_log);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, UserWalletLog model) {
            // The amount is shown to two decimals, so 12.5 appears as "¥:12.50元".
            helper.setText(R.id.title, String.format("¥:%.2f元", model.money));
            helper.setText(R.id.createTime, model.createTime);
            // The info line reads as "[sources]type", with the source in brackets.
            helper.setText(R.id.info, "[" + model.sources + "]" + model.type);
        }
    }
}
