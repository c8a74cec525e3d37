/*
 * Collects a phone number, requests a verification code for it, and opens VerificationCodeActivity
 * with a ClientUser holding that number. Pressing the next button first starts a 60-second
 * countdown on the button, driven by handler, and then posts the request. The text watcher changes
 * the button's enabled state only while the button shows its normal title, so typing cannot
 * re-enable it during the countdown. The activity finishes itself on the login success-or-logout
 * event, and onDestroy clears pending handler callbacks.
 */
package com.rensaren.activity.login;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ClientUser;
import com.frame.entity.MessageEvent;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.NavigationView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends AppActivity {

    @ViewInject(R.id.navigationView)
    NavigationView navigationView;

    @ViewInject(R.id.phoneNumView)
    EditText phoneNumView;

    @ViewInject(R.id.nextButton)
    Button nextButton;

    //消耗的秒数
    int elapsedSeconds = 0;
    //记录总秒数
    int totalSeconds = 60;
    /**
     * Main-thread handler on which the countdown runnable reposts itself each second.
     */
    Handler handler = new Handler();

    @Override
    protected void initViewData() {
        super.initViewData();
        autoOpenKey();
    }

    @Override
    protected void setListener() {
        super.setListener();
        phoneNumView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (nextButton.getText().equals(getResources().getString(R.string.next_title))) {
                    // The trimmed length is used, so a number made only of spaces keeps the button
                    // disabled.
                    int len = phoneNumView.getText().toString().trim().length();
                    nextButton.setEnabled(len > 0);
                }
            }
        });
    }

    @Event({R.id.nextButton})
    private void nextClick(Button button) {
        // The countdown starts before the request is sent and runs whatever the request's outcome.
        afterSendCode();

        HttpParams httpParams = new HttpParams(getString(R.string.http_send_verification_code));
        httpParams.addParameter("phoneNumber", phoneNumView.getText().toString().trim());

        HttpUtils httpUtils = new HttpUtils(this);
        httpUtils.setLoadingView(loadingView);
        httpUtils.post(httpParams, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) {
                toastMessage(result.getMess());

                Intent intent = new Intent(LoginActivity.this, VerificationCodeActivity.class);

                ClientUser clientUser = new ClientUser();
                clientUser.phoneNumber = phoneNumView.getText().toString().trim();
                // ClientUser is passed as an intent extra keyed by its class name, so the
                // receiving activity must read it with the same key.
                intent.putExtra(ClientUser.class.getName(), clientUser);
                startActivity(intent);
            }
        });
    }

    /**
     * 处理验证码发送出去后的操作
     */
    private void afterSendCode() {
        // Reset so that each press restarts the countdown from the full 60 seconds.
        elapsedSeconds = 0;
        String formatString = getResources().getString(R.string.after_send_verification_code);

        Runnable update = new Runnable() {
            @Override
            public void run() {
                // Ticks show 60, 59 down to 1, and after the sixtieth tick the button is
                // re-enabled with its normal title.
                if (elapsedSeconds < totalSeconds) {
                    nextButton.setEnabled(false);
                    // Example: with elapsedSeconds at 0 the remaining count is 60 - 0 = 60, and it
                    // is passed to the format as a string.
                    String seconds = String.format(formatString, totalSeconds - elapsedSeconds + "");
                    nextButton.setText(seconds);
                    handler.postDelayed(this, 1000); // 1秒后再次执行此 Runnable
                    // Incremented after scheduling; the next run, one second later, sees the new
                    // value.
                    elapsedSeconds++;
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setText(getResources().getString(R.string.next_title));
                }
            }
        };

        handler.post(update); // 立即执行 Runnable
    }

    @Override
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.codeStr) {
            // Closes this screen once a login has completed or the user has logged out elsewhere.
            case "EVENT_LGOIN_SUCCESS_OR_OUT": {
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown runnable so it no longer touches the button after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
