/*
 * Reads the title, URL and title flag that SDKRoute puts on the launching intent, and shows the
 * given title. It then loads the URL into a WebView with JavaScript on. The page's own title
 * replaces the toolbar title unless the flag is set.
 */
package com.galmenix.android.sdk.module.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.HHActivity;

/**
 * The SDK's browser: one H5 page under a toolbar.
 */
public class HHBrowserAct extends HHActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IGNORE_TITLE = "ignoreTitle";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hh_browser_layout;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        initActionBar(findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing or empty title leaves the activity's default until the page reports one.
        if (!TextUtils.isEmpty(title)) setTitle(title);
        boolean keepTitle = getIntent().getBooleanExtra(EXTRA_IGNORE_TITLE, false);
        WebView web = findViewById(R.id.hh_web);
        web.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to another browser app.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!keepTitle && !TextUtils.isEmpty(pageTitle)) setTitle(pageTitle);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL the page stays blank.
        if (!TextUtils.isEmpty(url)) web.loadUrl(url);
    }
}
