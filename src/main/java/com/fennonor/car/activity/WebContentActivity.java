/*
 * A single-WebView screen built on BaseActivity. onCreate binds the views, sets up the toolbar and
 * title, configures the WebView and loads the URL. onBackPressed and onDestroy then act on that
 * same WebView.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennonor.car.R;

/**
 * Shows the web page under the extra TAG_URL with the extra TAG_TITLE as title. Links open in the
 * same view; back first goes back through the pages visited here.
 */
public class WebContentActivity extends BaseActivity {

    /**
     * Intent extra keys that a caller sets: TAG_URL for the page and TAG_TITLE for the toolbar
     * title.
     */
    public static final String TAG_URL = "TAG_URL";
    public static final String TAG_TITLE = "TAG_TITLE";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        String title = getIntent().getStringExtra(TAG_TITLE);
        // An empty or absent title leaves whatever title initToolbar set up.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // A WebView starts with scripts and DOM storage off; these lines turn both on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // For example, at 40 the bar shows 40 and stays visible; at 100 it hides until a
                // later load reports less.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        String url = getIntent().getStringExtra(TAG_URL);
        // Without a URL nothing is loaded, and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before super.onDestroy runs.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
