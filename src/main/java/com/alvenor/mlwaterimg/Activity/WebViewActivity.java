/*
 * Shows a web page whose title and address come from the launching Intent's "title" and "url"
 * extras. A loading dialog appears before the first load and is hidden when a page finishes
 * loading. Links clicked in the page load inside the same WebView, with JavaScript enabled.
 */
package com.alvenor.mlwaterimg.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvenor.mlwaterimg.R;
import com.brabevel.yyviewsdklibrary.LoadingDialog;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

public class WebViewActivity extends BaseActivity {
    TitleBarView mIdTitleBar;
    WebView mWebView;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        String title = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        mIdTitleBar.setTitle(title);
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {

            }
        });
        // The dialog is shown once, before loading starts. onPageFinished hides it, and it fires
        // for every page, including links followed later.
        LoadingDialog.show(this, LoadingDialog.DialogType.CENTER, true, "");
        WebSettings localWebSettings = this.mWebView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                LoadingDialog.hidden();
            }
        });
        // The page load starts only after the client is set, so its callbacks see the first page
        // too.
        this.mWebView.loadUrl(mUrl);
    }

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mWebView = (WebView) findViewById(R.id.webView);
    }
}
