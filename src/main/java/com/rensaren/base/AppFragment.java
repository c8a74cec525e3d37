package com.rensaren.base;

import android.content.Intent;
import android.os.Bundle;

import com.frame.fragment.BaseFragment;
import com.rensaren.activity.login.LoginActivity;

public class AppFragment extends BaseFragment {
    public AppApplication application;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super, which runs initView/initViewData/setListener.
        application = (AppApplication) getActivity().getApplication();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Opens LoginActivity and answers false when nobody is logged in.
     */
    public boolean isLogin() {
        if (application.loginUser == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return false;
        }
        return true;
    }
}
