/*
 * Provides a base fragment that binds its views through xUtils view injection, subscribes to
 * EventBus for the lifetime of its view, attaches an optional toolbar to the host activity, and
 * then hands setup to hooks that subclasses override. The lifecycle fixes the order. onCreateView
 * injects. onViewCreated sets the activity, toolbar, loading view and delegate callback.
 * onActivityCreated then runs initView, initViewData and setListener, in that order. Child
 * fragments go through the child fragment manager: they are added hidden, then shown or hidden on
 * demand.
 */
package com.frame.fragment;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.frame.R;
import com.frame.activity.BaseActivity;
import com.frame.entity.MessageEvent;
import com.frame.view.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * fragment基类
 */
public class BaseFragment<T> extends Fragment {
    protected BaseActivity activity;
    protected Application application;
    protected Toolbar mToolbar;
    public T data;
    IFragmentDelegate delegate;
    public LoadingView loadingView;//加载进度条
    /**
     * Set by onCreateView once it injects with the inflater; a subclass that overrides
     * onCreateView without calling super leaves it false, so onViewCreated injects into the
     * existing view instead.
     */
    private boolean injected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected=true;
        return x.view().inject(this,inflater,container);
    }

    //初始化视图
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!injected){
            x.view().inject(this,getView());
        }
        // The cast assumes the host is a BaseActivity; any other host throws ClassCastException
        // here, before the toolbar or delegate is touched.
        activity=(BaseActivity) getActivity();
        // Registered once the view exists and unregistered in onDestroyView, so a view made again
        // registers again. This works for subclasses with no handlers because onMessageEvent below
        // gives EventBus a subscriber method.
        EventBus.getDefault().register(this);
        mToolbar = getView().findViewById(R.id.toolbar);
        loadingView = new LoadingView(activity);
        if(mToolbar!=null){
            activity.setSupportActionBar(mToolbar);//此步骤要先于下面
            mToolbar.setTitleTextColor(Color.BLACK);
            // Runs after setSupportActionBar, so an override can rely on the action bar being this
            // toolbar.
            initToolbarMenu();
        }

        // The delegate sees the view only after injection and toolbar setup are done.
        if(delegate!=null){
            delegate.onLoadView(getView());
        }
    }

    //视图初始化数据
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // application is assigned before the three hooks, so initView and the hooks after it can
        // use it.
        application = getActivity().getApplication();
        initView(savedInstanceState);
        initViewData();
        setListener();
    }

    //设置fragment数据
    public void setData(T data){
        this.data=data;
    }

    //初始化左侧标题条
    public void setToolbarTitle(int id){
        if(mToolbar!=null){
            // The title goes through the activity's action bar, which onViewCreated pointed at
            // this toolbar; with no toolbar in the layout the call does nothing.
            activity.getSupportActionBar().setTitle(id);
        }
    }

    //初始化toolbar条右上角菜单
    protected void initToolbarMenu(){

    }

    protected void setListener(){}

    public void setDelegate(IFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 初始化子fragment
     * @param viewId
     * @param fragments
     */
    public void addFragments(int viewId,Fragment... fragments){
        // Each fragment is tagged with its class name and hidden in the same transaction, so all
        // start invisible until showFragment; two fragments of the same class share one tag.
        // commitAllowingStateLoss lets this run after state is saved.
        FragmentManager fragmentManager=getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment:fragments){
            transaction.add(viewId,fragment,fragment.getClass().getName());
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示子fragment
     * @param fragment
     */
    public void showFragment(Fragment fragment){
        // Skips the transaction when the fragment is already visible; siblings are not hidden, so
        // callers pair this with hideFragment.
        if(!fragment.isVisible()){
            FragmentManager fragmentManager=getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏子Fragment
     * @param fragmentArr
     */
    public void hideFragment(Fragment... fragmentArr){
        FragmentManager fragmentManager=getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment:fragmentArr){
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    protected void initView(Bundle savedInstanceState){}
    protected void initViewData(){};

    /**
     * Subclasses override this to receive posted MessageEvent objects on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions so that its handling of the request is applied to
        // this fragment.
        EasyPermissions.
                onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

}
