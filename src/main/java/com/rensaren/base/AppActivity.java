package com.rensaren.base;

import android.content.Intent;
import android.os.Bundle;

import com.frame.activity.BaseActivity;
import com.rensaren.activity.login.LoginActivity;

public class AppActivity extends BaseActivity {
    public AppApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super, which injects the views and runs initView/initViewData.
        application = (AppApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens LoginActivity and answers false when nobody is logged in.
     */
    public boolean isLogin() {
        if (application.loginUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }
}
