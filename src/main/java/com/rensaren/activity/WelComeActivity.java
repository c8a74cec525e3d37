/*
 * Shows a splash screen, then either asks for one-time consent to the user agreements or fetches a
 * launch advertisement, and finally opens MainActivity. initViewData reads the stored
 * "isAgreeAgreement" flag. When the flag is absent it shows the agreement dialog, whose accept
 * button stores "1" and calls getAd; when the flag is "1" it calls getAd directly. getAd posts a
 * request for the latest ad and, three seconds later, swaps the splash views for the ad image and
 * the close label. Each way out goes through toHome, which loads the saved user into the
 * application and finishes this activity.
 */
package com.rensaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaren.R;
import com.rensaren.activity.main.MainActivity;
import com.rensaren.base.AppActivity;
import com.rensaren.model.Advertising;
import com.rensaren.model.ClientUser;
import com.frame.activity.WebViewActivity;
import com.frame.utils.DataUtils;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.ImageView;
import com.jaeger.library.StatusBarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_welcome)
public class WelComeActivity extends AppActivity {
    @ViewInject(R.id.welcomeView)
    private ImageView welcomeView;

    @ViewInject(R.id.appName)
    private TextView appName;

    @ViewInject(R.id.versionName)
    private TextView versionName;

    /**
     * Kept in a field so the button listeners created inside agreementDialog can cancel it.
     */
    private Dialog dialog;

    @ViewInject(R.id.adImageView)
    private ImageView adImageView;

    @ViewInject(R.id.closeAd)
    TextView closeAd;

    /**
     * Background countdown thread, started only when the ad request returns at least one item.
     */
    Thread adTime;

    /**
     * Created during field initialisation on the main thread, so runnables posted to it from
     * adTime update views on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Shared between the adTime thread and the runnables it posts. The loop runs while the value
     * is at least 0, so starting at 7 it shows 7 down to 0, which is eight labels about one second
     * apart, before going home.
     */
    int countdownSeconds = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected void initViewData() {
        super.initViewData();

        x.image().bind(welcomeView, "assets://welcome.png");
        versionName.setText(application.getVersionName());

        //是否同意用户用户协议
        if (DataUtils.getString(this, "isAgreeAgreement") == null) {
            agreementDialog();
        } else {
            // Any stored value other than "1" makes neither call, so the splash stays as it is.
            if (DataUtils.getString(this, "isAgreeAgreement").equals("1")) {
                getAd();
            }
        }
    }

    private void agreementDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.user_agreement_dialog, null);
        LinearLayout layout = view.findViewById(R.id.lLayout_bg);
        TextView textView = view.findViewById(R.id.txt_msg);
        Button negativeButton = view.findViewById(R.id.btn_neg);
        Button positiveButton = view.findViewById(R.id.btn_pos);

        //创建一个SpannableStringBuilder对象，完成局部样式设置
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        String startString = "欢迎您使用星河出行！\n请充分阅读《隐私协议》和《服务协议》，点击“同意并继续”按钮代表您已同意前述协议及下列约定；为了给您提供浏览服务和保障账号安全，我们会申请系统权限收集设备信息；\n" +
                "为了给您提供存储服务，我们会申请系统存储权限；\n" +
                "为了给您提供定位权限，我们会申请系统定位权限。";
        spannableStringBuilder.append(startString);
        // Each bracketed title is six characters: two book-title marks around four characters. So
        // start + 6 is the exclusive end that covers the whole title, marks included. Both titles
        // must appear in startString exactly as written, or indexOf returns -1 and the span range
        // is invalid.
        int startIntex = startString.indexOf("《隐私协议》");
        int endIntex = startString.indexOf("《隐私协议》") + 6;

        int startIntex2 = startString.indexOf("《服务协议》");
        int endIntex2 = startString.indexOf("《服务协议》") + 6;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelComeActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE_DATA", "隐私协议");
                intent.putExtra("URL_DATA", getString(R.string.server_url) + "public/syyc_privacy_protocol.html");
                startActivity(intent);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelComeActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE_DATA", "服务协议");
                intent.putExtra("URL_DATA", getString(R.string.server_url) + "public/syyc_user_service_protocol.html");
                startActivity(intent);
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the clickable range from growing if text is inserted at
        // either edge.
        spannableStringBuilder.setSpan(clickableSpan, startIntex, endIntex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan2, startIntex2, endIntex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableStringBuilder);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), startIntex, endIntex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), startIntex2, endIntex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan onClick
        // handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Text is set again after the colour spans and the movement method are in place, so the
        // shown text carries both the click and the colour spans.
        textView.setText(spannableStringBuilder);

        dialog = new Dialog(this, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only closes the dialog and stores no flag, so the next launch shows
                // the dialog again.
                dialog.cancel();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before the ad request so later launches skip the dialog and
                // go straight to getAd.
                DataUtils.addItem(WelComeActivity.this, "isAgreeAgreement", "1");
                getAd();
                dialog.cancel();
            }
        });
    }


    private void getAd() {
        HttpParams httpParams = new HttpParams(getContext(), R.string.http_advertising_last);
        httpParams.addBodyParameter("advertisingLocation", "3");
        httpParams.addBodyParameter("deliveryArea", "1");
        HttpUtils httpUtils = new HttpUtils(getContext());
        httpUtils.post(httpParams, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);

                JSONArray array = result.getDataArray();
                // Only the first returned advertisement is used; an empty array takes the else
                // branch below.
                if (array.length() > 0) {
                    Advertising advertising = DataUtils.jsonToModel(array.getJSONObject(0).toString(), Advertising.class);
                    // Sizes the ad image to the full display width and height.
                    adImageView.setSize(getWindowManager().getDefaultDisplay().getWidth(),
                            getWindowManager().getDefaultDisplay().getHeight());

                    // Drops a single leading slash, so "/img/a.png" becomes "img/a.png" before it
                    // is passed to setImageForUrl.
                    String picture = advertising.advertisingPicture.startsWith("/")
                            ? advertising.advertisingPicture.substring(1) : advertising.advertisingPicture;
                    adImageView.setImageForUrl(picture);
                    // A tap first goes home, which starts MainActivity and finishes this screen.
                    // It then reports the click and opens the ad link in a web page on top.
                    adImageView.setOnClickListener(view -> {
                        toHome();

                        getAdvertisingClick(advertising.id);
                        Intent intent = new Intent(WelComeActivity.this, WebViewActivity.class);
                        intent.putExtra("TITLE_DATA", advertising.advertisingName);
                        LogUtil.e(advertising.linkUrl);
                        intent.putExtra("URL_DATA", advertising.linkUrl);
                        startActivity(intent);
                    });

                    adTime = new Thread(() -> {
                        // The loop also stops early once the activity is finishing, for example
                        // after the close label or the ad image called toHome.
                        while (countdownSeconds >= 0 && !isFinishing()) {
                            // Views may only be changed on the UI thread, so the label update is
                            // posted to the main-thread handler.
                            handler.post(() -> {
                                closeAd.setText("关闭(" + countdownSeconds + "s)");
                            });
                            try {
                                Thread.sleep(1000);
                                countdownSeconds--;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The final navigation is posted to the main thread and skipped when the
                        // activity is already finishing, so toHome does not run a second time
                        // after the user closed or tapped the ad.
                        handler.post(() -> {
                            // 倒计时结束后跳转到首页
                            if (!isFinishing()) {
                                toHome();
                            }
                        });
                    });
                    adTime.start();
                } else {
                    // No advertisement available: go home after 1.5 seconds.
                    new Handler().postDelayed(() -> {
                        toHome();
                    }, 1500);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a failed request the splash image is shown, and the screen goes home after
                // 1.5 seconds.
                welcomeView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    toHome();
                }, 1500);
            }
        });

        // This runs three seconds after the request is sent, whatever the response, and replaces
        // the splash image, app name and version with the ad image and its close label.
        new Handler().postDelayed(() -> {
            welcomeView.setVisibility(View.GONE);
            appName.setVisibility(View.GONE);
            versionName.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
            closeAd.setVisibility(View.VISIBLE);
        }, 3 * 1000);
    }

    //跳转到首页
    private void toHome() {
        //先获取本地保存的登录用户
        application.loginUser = DataUtils.getModel(WelComeActivity.this, ClientUser.class.getName(), ClientUser.class);
        startActivity(new Intent(WelComeActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Reports one ad click to the server; the response body is not used.
     */
    private void getAdvertisingClick(String advertisingId) {
        // The endpoint string is a format pattern, and the advertisement id is substituted into
        // it.
        HttpParams httpParams = new HttpParams(String.format(getString(R.string.http_advertising_click_times), advertisingId));
        HttpUtils httpUtils = new HttpUtils(getContext());
        httpUtils.post(httpParams, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
            }
        });
    }

    @Override
    protected void setListener() {
        // The close label skips the rest of the countdown; the adTime loop then sees isFinishing
        // and stops.
        closeAd.setOnClickListener(view -> {
            toHome();
        });
    }
}
