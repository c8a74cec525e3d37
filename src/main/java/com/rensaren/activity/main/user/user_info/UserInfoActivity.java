/*
 * Shows the current user's profile for editing and sends the changes back to the server. On start,
 * a post fills the avatar, name, phone, email and address views and seeds the province, city and
 * area fields, which the city picker also writes. The submit handler checks the inputs and posts
 * the update. On success it copies the edits into the loaded user, stores it as the application's
 * login user, saves it, posts a MessageEvent on EventBus and closes the screen.
 */
package com.rensaren.activity.main.user.user_info;

import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ClientUser;
import com.rensaren.view.InputSelectView;
import com.rensaren.view.InputView;
import com.frame.entity.MessageEvent;
import com.frame.utils.DataUtils;
import com.frame.utils.Dip;
import com.frame.utils.SelectCityUtils;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.ImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends AppActivity {

    @ViewInject(R.id.headImagePanelView)
    RelativeLayout headImagePanelView;
    @ViewInject(R.id.headImageView)
    ImageView headImageView;
    @ViewInject(R.id.email)
    InputView email;
    @ViewInject(R.id.phoneNumber)
    InputView phoneNumber;
    @ViewInject(R.id.areaView)
    InputSelectView areaView;
    @ViewInject(R.id.addressView)
    InputView addressView;
    @ViewInject(R.id.name)
    InputView name;
    /**
     * Stays null until the profile request succeeds; submit returns early while it is null, so the
     * update needs a loaded id.
     */
    ClientUser clientUser;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        headImageView.setDefault(R.drawable.user_default);
        headImageView.setImageResource(R.drawable.user_default);
        // The picker callback overwrites all three shared parts at once, and the view shows them
        // joined with slashes, such as "P/C/A".
        SelectCityUtils selectCityUtils = new SelectCityUtils(this, (province, city, area) -> {
            this.province=province;
            this.city=city;
            this.area=area;
            areaView.setText(province + "/" + city + "/" + area);
        });
        areaView.setOnClickListener(v->selectCityUtils.show());
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        HttpParams params = new HttpParams(getString(R.string.http_get_user_info));
        new HttpUtils(this).setLoadingView(loadingView).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) {
                clientUser = DataUtils.jsonToModel(result.getData().toString(), ClientUser.class);
                headImageView.setRadius(Dip.dip2px(UserInfoActivity.this.getContext(), 4.0));
                headImageView.setImageForUrl(clientUser.avatarUrl);
                // These seed the shared fields, so an unchanged region is sent back as loaded when
                // the user submits.
                province = clientUser.clientUserAddress.provinceName;
                city = clientUser.clientUserAddress.cityName;
                area = clientUser.clientUserAddress.countyName;
                // The joined region is shown only when a province came back, so the view stays
                // empty for a user without one.
                if (province != null) areaView.setText(province+"/"+city+"/"+area);
                addressView.setText(clientUser.clientUserAddress.address);
                name.setText(clientUser.username);
                phoneNumber.setText(clientUser.phoneNumber);
                email.setText(clientUser.email);
            }
        });

    }

    @Override
    protected void setListener() {
        super.setListener();
        // The upload is passed the shared loading view. Its result is later read from
        // headImageView.data in submit.
        headImageView.setOnClickListener(v -> headImageView.upload(true, loadingView));
        // Panel taps are forwarded to the image view, so both areas run the same upload listener.
        headImagePanelView.setOnClickListener(v -> headImageView.performClick());
    }

    @Event(R.id.submit)
    private void submit(Button button) {
        // These three checks return without a message, and only a missing region produces a toast.
        if (email.getText() == null) {
            return;
        }
        if (phoneNumber.getText() == null) {
            return;
        }
        if (addressView.getText() == null) {
            return;
        }
        // Province is set either by the loaded profile or by the picker callback.
        if(province==null) {
            toastMessage("请选地区");
            return;
        }
        // Nothing is sent before the profile has loaded.
        if (clientUser == null) {
            return;
        }
        // Unlike the profile fetch, this request is built from the context and a resource id.
        HttpParams params = new HttpParams(getContext(), R.string.http_user_update);
        params.addBodyParameter("id", clientUser.id);
        params.addBodyParameter("email", email.getText());
        params.addBodyParameter("phoneNumber", phoneNumber.getText());
        params.addBodyParameter("avatarUrl", headImageView.data);
        // Dotted keys address the nested address object of the user record.
        params.addBodyParameter("clientUserAddress.provinceName", province);
        params.addBodyParameter("clientUserAddress.cityName", city);
        params.addBodyParameter("clientUserAddress.countyName", area);
        params.addBodyParameter("clientUserAddress.address", addressView.getText());
        new HttpUtils(getContext()).setLoadingView(loadingView).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
                UserInfoActivity.this.toastMessage("信息更新成功");
                // Only email, phone and, when non-blank, the avatar are written into the cached
                // user before it becomes application.loginUser.
                clientUser.email = email.getText();
                // keep the old avatar unless a new one was uploaded
                if (headImageView.data != null && headImageView.data.trim().length() > 0) {
                    clientUser.avatarUrl = headImageView.data;
                }
                clientUser.phoneNumber = phoneNumber.getText();
                UserInfoActivity.this.application.loginUser = clientUser;
                // The user is saved under the ClientUser class name as its key.
                DataUtils.addItem(UserInfoActivity.this.getContext(), ClientUser.class.getName(), UserInfoActivity.this.application.loginUser);
                EventBus.getDefault().post(new MessageEvent<>("EVENT_LGOIN_SUCCESS_OR_OUT", null));
                UserInfoActivity.this.finish();
            }
        });

    }

    /**
     * Shared by the picker callback, the profile load and submit, and null until one of the first
     * two sets them.
     */
    String province, city, area;


}
