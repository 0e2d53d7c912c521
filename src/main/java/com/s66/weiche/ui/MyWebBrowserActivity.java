/*
 * Shows a web page in a WebView, taking its starting address from the "theUrl" intent extra.
 * onCreate must read the extra, then set up the views, then load, because reload needs both theUrl
 * and myWebView. Links open inside the same WebView, and the back key walks its history before
 * leaving the screen.
 */
package com.s66.weiche.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.hillpool.ApplicationTool;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.s66.weiche.R;

/**
 * 显示html
 *
 * @ClassName MyWebBrowserActivity
 */
public class MyWebBrowserActivity extends BaseNoTitleBarActivity implements View.OnClickListener {

    private Dialog progressDialog;
    /**
     * The starting address. reload always returns to it, including after a login page is reached.
     */
    String theUrl;
    private WebView myWebView;
    TextView title_textView;
    ImageView back_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);
        // Registers this screen in the application-wide activity list. onDestroy removes it again.
        ApplicationTool.getInstance().activitis.add(this);
        getData();
        init();
        reload();
    }

    private void reload() {
        myWebView.loadUrl(theUrl);
    }

    // 获得传递过来的数据
    private void getData() {
        theUrl = this.getIntent().getStringExtra("theUrl");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化
     */
    private void init() {
        title_textView = this.findViewById(R.id.title_textView);
        back_button = this.findViewById(R.id.back_button);
        back_button.setOnClickListener(this);
        myWebView = findViewById(R.id.myWebView);
        // 设置WebChrome
        WebChromeClient wcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        myWebView.setWebChromeClient(wcc);

        // 监听网页加载状态
        HelloWebViewClient hwvc = new HelloWebViewClient();
        myWebView.setWebViewClient(hwvc);

        // 支持JavaScript
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript and zoom are enabled so the pages can run scripts and be pinched or zoomed
        // with the built-in controls.
        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // 自适应屏幕
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, the page is laid out at its viewport width and then
        // zoomed out so that whole width fits the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

    }

    /**
     * Takes a View so it can be bound as a click handler. It closes the screen, just as the back
     * button does.
     */
    public void finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationTool.getInstance().activitis.remove(this);
    }

    /**
     * 监听是否能返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through page history while there is history. Otherwise the
        // default key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * @ClassName HelloWebViewClient
     */
    public class HelloWebViewClient extends WebViewClient {
        /**
         * Both branches return true because loadUrl has already started the navigation, so the
         * WebView must not handle it a second time.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into this same WebView. A URL containing login.jsp additionally
            // triggers a load of the initial address, which replaces the login page.
            view.loadUrl(url);
            // 登录页则重新加载初始地址
            if (url != null && url.contains("login.jsp")) {
                reload();
                return true;
            } else {
                return true;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any dialog still showing is closed once a page finishes loading. When none was
            // shown, nothing happens.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // 返回
                finish();
                break;

            default:
                break;
        }
    }

}
