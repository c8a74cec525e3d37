/*
 * Screen that shows a web page. initView enables JavaScript and sets a plain WebViewClient so that
 * links open inside the WebView. initViewData then reads the title and url extras from the
 * launching intent, puts the title in the layout's title view and the activity title, and loads
 * the url.
 */
package com.frame.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.frame.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页浏览，intent参数TITLE_DATA为标题，URL_DATA为网址
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.webTitleView)
    TextView titleView;
    @ViewInject(R.id.webView)
    WebView webView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        String title = getIntent().getStringExtra("TITLE_DATA");
        titleView.setText(title);
        setTitle(title);
        webView.loadUrl(getIntent().getStringExtra("URL_DATA"));
    }
}
