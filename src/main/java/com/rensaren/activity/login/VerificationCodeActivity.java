/*
 * Runs the second step of a phone login. It shows where the code was sent, enables the button only
 * while the trimmed code has six characters, and posts the phone number and code to the login
 * endpoint. A successful reply is saved as an access token and a user through DataUtils and in the
 * application, then a login event is sent and the screen closes. onFinished reads
 * application.loginUser to decide whether to show the failure toast.
 */
package com.rensaren.activity.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ClientUser;
import com.frame.entity.MessageEvent;
import com.frame.utils.DataUtils;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.NavigationView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Code entry. Sends the typed code with the phone number from LoginActivity; on success it stores
 * the access token and the user, announces the login and closes.
 */
@ContentView(R.layout.activity_verification_code)
public class VerificationCodeActivity extends AppActivity {

    @ViewInject(R.id.navigationView)
    NavigationView navigationView;
    @ViewInject(R.id.phoneNumView)
    TextView phoneNumView;
    @ViewInject(R.id.codeView)
    EditText codeView;
    @ViewInject(R.id.loginButton)
    Button loginButton;

    ClientUser clientUser;

    @Override
    protected void initViewData() {
        super.initViewData();
        // The caller must put a ClientUser under its class name; without it the next line throws
        // on null.
        clientUser = (ClientUser) getIntent().getSerializableExtra(ClientUser.class.getName());
        phoneNumView.setText("验证码已发送至 " + clientUser.phoneNumber);
        autoOpenKey();
    }

    @Override
    protected void setListener() {
        super.setListener();
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed length must be exactly 6: five or seven characters keep the button
                // disabled, and leading or trailing spaces are ignored.
                loginButton.setEnabled(editable.toString().trim().length() == 6);
            }
        });
    }

    @Event(R.id.loginButton)
    private void login(Button button) {
        HttpParams params = new HttpParams(this, R.string.http_login);
        params.addBodyParameter("phoneNumber", clientUser.phoneNumber);
        // Sends the same trimmed text whose length enabled the button.
        params.addBodyParameter("code", codeView.getText().toString().trim());
        new HttpUtils(this).setLoadingView(loadingView).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
                // data is the user with an extra accessToken field.
                JSONObject data = result.getData();
                ClientUser user = DataUtils.jsonToModel(data.toString(), ClientUser.class);
                // The token is stored under the key that HttpUtils defines; getString throws
                // JSONException if accessToken is missing, and onSuccess declares that exception.
                DataUtils.addItem(getContext(), HttpUtils.ACCESS_TOKEN, data.getString("accessToken"));
                DataUtils.addItem(getContext(), ClientUser.class.getName(), user);
                // onFinished below tests this field, so it has to be set here when the login
                // succeeds.
                application.loginUser = user;
                closeKey();
                toastMessage("登录成功");
                // The code string must match the one that OrderFragment and UserFragment compare;
                // they reload the orders and redraw the user row on it.
                EventBus.getDefault().post(new MessageEvent<>("EVENT_LGOIN_SUCCESS_OR_OUT", null));
                finish();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // A refused code gets no callback but this one; the screen stays for another try.
                if (application.loginUser == null) {
                    toastMessage("登录失败，请检查验证码");
                }
            }
        });
    }
}
