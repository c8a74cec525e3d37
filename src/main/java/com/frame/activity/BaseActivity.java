/*
 * Base activity that fixes the setup order of every screen. onCreate injects views with xUtils,
 * creates the shared LoadingView and registers with EventBus, then calls initView, initViewData
 * and setListener in that order, and subclasses override these hooks. Permission and activity
 * results are forwarded to two replaceable callback fields, so a helper that assigns one receives
 * the next result, and each assignment drops the previous helper. Keyboard helpers and helpers to
 * add, show and hide fragments complete the class.
 */
package com.frame.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.frame.BaseApplication;
import com.frame.entity.MessageEvent;
import com.frame.view.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * activity基类
 */
public class BaseActivity extends AppCompatActivity {
    public BaseApplication application;
    public LoadingView loadingView;//加载进度条
    //权限申请结果回调，由需要权限的工具类设置
    public RequestPermissionsResult requestPermissionsResult;
    //startActivityForResult结果回调
    public ActivityResult activityResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (BaseApplication) getApplication();
        // Injection must run before initView because subclasses read their @ViewInject fields
        // there; with @ContentView it also sets the layout.
        x.view().inject(this);
        loadingView = new LoadingView(this);
        // Registered here and unregistered in onDestroy; EventBus rejects a class with no
        // @Subscribe method, and onMessageEvent supplies one.
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
        initViewData();
        setListener();
    }

    protected void initView(Bundle savedInstanceState) {}
    protected void initViewData() {}
    protected void setListener() {}

    public Context getContext() {
        return this;
    }

    public void toastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //关闭软键盘
    public void closeKey() {
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //进入页面时不弹出软键盘
    public void closeInitKey() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //进入页面时自动弹出软键盘
    public void autoOpenKey() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 初始化fragment，添加后先隐藏
     */
    public void addFragments(int viewId, Fragment... fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            // Each fragment is tagged with its class name, so two fragments of the same class get
            // the same tag.
            transaction.add(viewId, fragment, fragment.getClass().getName());
            // Every added fragment starts hidden, and the caller then picks the one to reveal with
            // showFragment.
            transaction.hide(fragment);
        }
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but then the change
        // can be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

    //显示fragment
    public void showFragment(Fragment fragment) {
        // No transaction is made when the fragment is already visible.
        if (!fragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    //隐藏fragment
    public void hideFragment(Fragment... fragmentArr) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentArr) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Empty receiver delivered on the main thread; subclasses override it to react to posted
     * MessageEvents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the result first, then the optional callback gets the same
        // arrays.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestPermissionsResult != null) {
            requestPermissionsResult.onResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResult != null) {
            activityResult.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * A helper that requested permissions assigns this to requestPermissionsResult to hear the
     * answer.
     */
    public interface RequestPermissionsResult {
        void onResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface ActivityResult {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
