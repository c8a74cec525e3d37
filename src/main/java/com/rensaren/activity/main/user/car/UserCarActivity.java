/*
 * Shows the user's cars in a RefreshRecyclerFragment that loads from the user-car endpoint. It is
 * set up once the child fragment hands its recycler view to the delegate. When launched with the
 * boolean extra IS_SELECT set, a tap returns the car as RESULT_OK and closes the screen; otherwise
 * a tap does nothing.
 */
package com.rensaren.activity.main.user.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.UserCar;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.bga.ZHBGADivider;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.http.HttpParams;

import org.xutils.view.annotation.ContentView;

/**
 * The user's cars. Started with IS_SELECT, a tapped car is returned under UserCar's class name.
 */
@ContentView(R.layout.activity_user_car)
public class UserCarActivity extends AppActivity {
    RefreshRecyclerFragment recyclerFragment;
    /**
     * Null until the child fragment runs the delegate.
     */
    Adapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        recyclerFragment = new RefreshRecyclerFragment();
        addFragments(R.id.frameLayout, recyclerFragment);
        showFragment(recyclerFragment);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        recyclerFragment.setDelegate(recyclerView -> {
            recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
            recyclerFragment.setNoDataView("暂无车辆");
            adapter = new Adapter(recyclerView);
            recyclerFragment.setAdapter(adapter);
            // The entity class is set before loadData, so the first page is parsed into UserCar
            // items.
            recyclerFragment.setHttpParams(new HttpParams(getString(R.string.http_get_user_car)))
                    .setEntityClass(UserCar.class).loadData();
        });
    }

    class Adapter extends ZHRecyclerViewAdapter<UserCar> {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_user_car);
            setOnRVItemClickListener((parent, itemView, position) -> {
                // The extra is read on each tap; if it is missing, the screen is only for browsing
                // and the tap is ignored.
                if (getIntent().getBooleanExtra("IS_SELECT", false)) {
                    Intent data = new Intent();
                    // The caller reads the car back from the result Intent under UserCar's class
                    // name.
                    data.putExtra(UserCar.class.getName(), getItem(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, UserCar model) {
            helper.setText(R.id.plateNumberView, model.plateNumber);
        }
    }
}
