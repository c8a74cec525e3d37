/*
 * Hosts a pull-to-refresh RecyclerView that pages through a list fetched by HTTP POST. Pulling
 * down, or reload, resets to page one and calls loadData; scrolling to the bottom advances pageNo
 * and loads the next page while hasNextData holds. loadData writes pageSize and pageNo into the
 * shared HttpParams. Its callback clears the adapter on page one, parses the result's data "list"
 * array with Gson into entityClass or Map, and appends the items. Paging stops when a page comes
 * back shorter than pageSize. isLoadingData blocks overlapping requests and is cleared when a
 * request finishes. setAdapter and setHttpParams must be called after onActivityCreated and before
 * any load.
 */
package com.frame.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.util.BGARefreshScrollingUtil;

import com.frame.R;
import com.frame.utils.Dip;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.refreshlayout.BGANormalRefreshViewHolder;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 封装了下拉刷新上拉加载功能的RecyclerView容器(结合HttpUtils使用)
 */
public class RefreshRecyclerFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate{
    public RecyclerView recyclerView;
    public RelativeLayout noDataPanelView;
    public View loadingView;
    public LinearLayout connectErrorView;
    BGARefreshLayout refreshView;
    BGANormalRefreshViewHolder topRefreshView;
    HttpParams httpParams;
    HttpDelegate httpDelegate;
    View loadNextPageView;
    BGARecyclerViewAdapter adapter;
    /**
     * pageNo starts at 1 and every refresh sets it back to 1; pageSize is sent with each request
     * and also compared with the returned count to decide hasNextData.
     */
    int pageSize=15,pageNo=1;
    boolean isLoadingData = false;
    boolean hasNextData=true;
    RefreshRecyclerDelegate delegate;
    Class<?> entityClass;
    /**
     * When true, reaching the bottom loads nothing, and onSuccess hands the result only to
     * httpDelegate without touching the adapter.
     */
    private boolean isNavResult=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refresh_recycler,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshView= getView().findViewById(R.id.refreshView);
        recyclerView= getView().findViewById(R.id.recyclerView);
        noDataPanelView= getView().findViewById(R.id.noDataPanel);
        loadingView=getView().findViewById(R.id.loadingView);
        // The footer row is inflated here with a 28dp height and hidden; setAdapter attaches it,
        // and it is shown only while a next page loads.
        loadNextPageView=View.inflate(getContext(),R.layout.view_next_loading,null);
        loadNextPageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Dip.dip2px(getContext(),28)));
        loadNextPageView.setVisibility(View.GONE);
        connectErrorView=getView().findViewById(R.id.connectErrorView);
        connectErrorView.setVisibility(View.GONE);
        DefaultItemAnimator defaultItemAnimator=new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        // The delegate receives the RecyclerView after the item animator is set, but before the
        // refresh layout is wired and before any adapter can be attached.
        if(delegate!=null){
            delegate.onLoadView(recyclerView);
        }

        topRefreshView=new BGANormalRefreshViewHolder(getContext(),false);
        topRefreshView.setTopAnimDuration(250);
        refreshView.setRefreshViewHolder(topRefreshView);
        // Pull-down is routed to onBGARefreshLayoutBeginRefreshing; load-more from the layout is
        // declined by returning false, so further pages come only from the scroll listener below.
        refreshView.setDelegate(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(isNavResult){
                    return;
                }
                // Checks only when scrolling stops or flings, so reaching the bottom triggers at
                // most one request while isLoadingData is set. While the error view is up, its
                // retry loads the failed page, so scrolling below it asks for none.
                if(!isLoadingData&&connectErrorView.getVisibility()!=View.VISIBLE&&(newState==RecyclerView.SCROLL_STATE_IDLE||newState==RecyclerView.SCROLL_STATE_SETTLING)){
                    if(BGARefreshScrollingUtil.isRecyclerViewToBottom(recyclerView)){
                        //滑到底部
                        if(!isLoadingData&&isNavResult){//已经查询并翻完
                            loadData();
                        }else if(!isLoadingData&&hasNextData){//还可以翻下一页
                            // pageNo is advanced before the request; if it fails, the error view's
                            // retry loads this same page number again.
                            pageNo++;
                            loadNextPageView.setVisibility(View.VISIBLE);
                            loadData();
                        }
                    }
                }
            }
        });

        //服务异常时，点击重试
        connectErrorView.findViewById(R.id.reloadView).setOnClickListener((view)->{
            // The retry shows the full-screen loading view again, which onFinished removes from
            // the root; the root is assumed to be a RelativeLayout.
            if(loadingView.getParent()==null){
                ((RelativeLayout)getView()).addView(loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadData();
        });

    }

    /**
     * 设置RecyclerView适配器
     * @param adapter
     */
    public RefreshRecyclerFragment setAdapter(BGARecyclerViewAdapter adapter){
        this.adapter=adapter;
        // The footer is added to the adapter, and the RecyclerView gets the header-and-footer
        // wrapper rather than the adapter itself, which is why updates go through
        // notifyDataSetChangedWrapper.
        adapter.addFooterView(loadNextPageView);
        recyclerView.setAdapter(adapter.getHeaderAndFooterAdapter());
        return this;
    }

    /**
     * 通过指定类设置RecyclerView适配器
     * @param cls
     * @return
     */
    @SuppressWarnings("unchecked")
    public<T> T setAdapter(Class<? extends BGARecyclerViewAdapter<?>>  cls){
        try {
            // Needs a constructor taking exactly one RecyclerView; on any reflective failure the
            // stack trace is printed, no adapter is set and null is returned. The result is cast
            // to whatever T the caller expects.
            Constructor<? extends BGARecyclerViewAdapter<?>> constructor=cls.getDeclaredConstructor(RecyclerView.class);
            BGARecyclerViewAdapter adapter=constructor.newInstance(recyclerView);
            setAdapter(adapter);
            return (T) adapter;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前RecyclerView适配器
     * @return
     */
    public BGARecyclerViewAdapter getAdapter(){
        return adapter;
    }

    /**
     * 为RecyclerView设置数据
     * @param data
     */
    public void setData(List data){
        // The empty panel shows only when the adapter's list is empty after the set.
        adapter.setData(data);
        if(noDataPanelView!=null){
            noDataPanelView.setVisibility(adapter.getData().size()==0?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 设置Http请求参数
     * @param httpParams
     */
    public RefreshRecyclerFragment setHttpParams(HttpParams httpParams){
        this.httpParams=httpParams;
        return this;
    }

    /**
     * 重新设置http请求参数
     * @param key
     * @param value
     */
    public RefreshRecyclerFragment updateHttpParam(String key,String value){
        if(httpParams!=null){
            // Removing before adding keeps one value for the key; if no params have been set, the
            // call does nothing.
            httpParams.removeParameter(key);
            httpParams.addParameter(key,value);
        }
        return this;
    }

    /**
     * 设置http请求回调接口
     * @param httpDelegate
     * @return
     */
    public RefreshRecyclerFragment setHttpDelegate(HttpDelegate httpDelegate) {
        this.httpDelegate = httpDelegate;
        return this;
    }

    /**
     * 默认需要每页请求的个数，该设置必须在reload之前否则不生效
     * @param pageSize
     */
    public RefreshRecyclerFragment setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Any pull-down or reload overwrites this with 1.
     */
    public RefreshRecyclerFragment setPageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public RefreshRecyclerFragment setNavResult(boolean navResult) {
        isNavResult = navResult;
        return this;
    }

    public RefreshRecyclerFragment setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
        return this;
    }

    /**
     * Each setNoDataView call adds another child to the panel instead of replacing earlier ones.
     */
    public RefreshRecyclerFragment setNoDataView(String text){
        TextView view=new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.GRAY);
        noDataPanelView.addView(view);
        return this;
    }
    public RefreshRecyclerFragment setNoDataView(View view){
        noDataPanelView.addView(view);
        return this;
    }
    public View setNoDataView(int layoutId){
        View view= getLayoutInflater().inflate(layoutId,null);
        noDataPanelView.addView(view);
        return view;
    }

    public void setDelegate(RefreshRecyclerDelegate delegate) {
        this.delegate = delegate;
    }

    public void reload(){
        // Goes through the refresh layout; its delegate callback below resets paging and starts
        // the load.
        refreshView.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // isLoadingData is forced false so that a pull-down always starts a request, even while a
        // page load is pending.
        isLoadingData=false;
        hasNextData=true;
        pageNo=1;
        loadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    /**
     * 开始加载数据
     */
    public void loadData(){
        // Does nothing while a request is pending. pageSize and pageNo are removed and then
        // re-added so the params carry one current value each; httpParams must already be set.
        if(!isLoadingData) {
            isLoadingData = true;
            httpParams.removeParameter("pageSize");
            httpParams.removeParameter("pageNo");
            httpParams.addParameter("pageSize", pageSize + "");
            httpParams.addParameter("pageNo", pageNo + "");
            // Uses a new HttpUtils per request. The wrapper delegate updates this fragment's
            // views, then forwards each callback to httpDelegate if one is set.
            new HttpUtils(getContext()).post(httpParams, new HttpDelegate() {
                @Override
                public void onStart() {
                    super.onStart();
                    if(httpDelegate!=null){
                        httpDelegate.onStart();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    ((RelativeLayout) getView()).removeView(loadingView);
                    // Clearing the flag, stopping the spinner and hiding the footer let the next
                    // scroll or pull trigger a load again.
                    isLoadingData = false;
                    refreshView.endRefreshing();
                    loadNextPageView.setVisibility(View.GONE);
                    if(httpDelegate!=null){
                        httpDelegate.onFinished();
                    }
                }

                @Override
                public void onSuccess(HttpResult result) throws JSONException {
                    super.onSuccess(result);
                    connectErrorView.setVisibility(View.GONE);
                    if(httpDelegate!=null){
                        httpDelegate.onSuccess(result);
                    }
                    // httpDelegate has already seen the result, so in this mode parsing and the
                    // adapter are left alone.
                    if(isNavResult){
                        return;
                    }
                    // Page one replaces the list; later pages append to it.
                    if(pageNo==1){
                        adapter.getData().clear();
                    }
                    JSONArray array =  result.getData().getJSONArray("list");
                    Gson gson = new Gson();
                    List list = new ArrayList();
                    for (int i=0,len=array.length();i<len;i++){
                        // Each element goes through its JSON text into entityClass, or into a Map
                        // when no entity class is set.
                        list.add(gson.fromJson(array.getJSONObject(i).toString(),entityClass==null?Map.class:entityClass));
                    }
                    adapter.getData().addAll(list);
                    // Example: with pageSize 15, a page of 9 items sets hasNextData false and ends
                    // scroll paging until the next refresh. A full page of 15 keeps it true, so
                    // one more request may come back with zero items.
                    if(array.length()<pageSize){
                        hasNextData = false;
                    }
                    adapter.notifyDataSetChangedWrapper();
                    noDataPanelView.setVisibility(adapter.getData().size()==0? View.VISIBLE:View.GONE);
                    if(httpDelegate!=null){
                        // onDrawFinished receives only this page's parsed items, not the whole
                        // list.
                        httpDelegate.onDrawFinished(list);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if(httpDelegate!=null){
                        httpDelegate.onError(ex,isOnCallback);
                    }
                    // A visible error view also stops scroll paging until a later success hides
                    // it.
                    connectErrorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 用来处理Recyclerview实例化监听
     */
    public interface RefreshRecyclerDelegate{
        /**
         * Called from onActivityCreated with the RecyclerView once it has been looked up, before
         * any adapter is set.
         */
        void onLoadView(RecyclerView recyclerView);
    }
}
