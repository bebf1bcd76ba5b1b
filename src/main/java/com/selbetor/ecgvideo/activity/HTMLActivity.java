/*
 * Shows a web page in a WebView, chosen by the "title" intent extra. The help, service agreement
 * and privacy cases load fixed pages built from CommUtils.html_url, while the banner, health store
 * and video cases load the "url" extra. Every case turns JavaScript on, and the banner, help,
 * agreement, privacy and video cases keep navigation inside the WebView by loading each clicked
 * URL themselves. The health store case hides the title bar, enables DOM storage and hands
 * non-http links to other apps. Only the health store and video cases drive progressBar from load
 * progress.
 */
package com.selbetor.ecgvideo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CommUtils;

public class HTMLActivity extends BaseActivity {

    /**
     * Page selector read from the "title" extra; a value matching no case leaves the WebView
     * without a page.
     */
    private String type;
    private RelativeLayout htmlLyt;
    /**
     * Updated only by the health store and video cases; the other cases never touch it.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        TextView title = (TextView) findViewById(R.id.title_name);
        WebView webView = (WebView) findViewById(R.id.html_webview);
        progressBar = (ProgressBar) findViewById(R.id.html_progressbar);
        htmlLyt = (RelativeLayout) findViewById(R.id.html_title_layout);

        Intent intent = getIntent();
        type = intent.getStringExtra("title");
        // Each case sets its own title, loads its URL and installs clients. A later
        // setWebViewClient call in the same case replaces the earlier one, so only the last client
        // set takes effect.
        switch (type) {
            //如何查看心电仪
            case "banner":
                title.setText("如何查看心电仪");
                webView.loadUrl(intent.getStringExtra("url"));
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                break;
            //帮助
            case "help":
                title.setText("帮助");
                webView.loadUrl(CommUtils.html_url + "reg/instantCardic/jsxd_help.html");
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                break;
            //服务协议
            case "agree":
                title.setText("服务协议");
                webView.loadUrl(CommUtils.html_url + "reg/instantCardic/jsxd_agreement.html");
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                break;
            //健康商城
            case "health_store":
                // The title bar is hidden for this case, so the page fills the screen without the
                // app's header.
                htmlLyt.setVisibility(View.GONE);
                String url = intent.getStringExtra("url");
                webView.loadUrl(url);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView load empty, http and https URLs itself.
                        // Anything else, such as a tel: link, is sent out as ACTION_VIEW. If no
                        // app can handle it, the link is silently dropped but still consumed by
                        // returning true.
                        if (TextUtils.isEmpty(url)) {
                            return false;
                        } else if (url.startsWith("http") || url.startsWith("https")) {
                            return false;
                        } else {
                            //url 不为null 不以http https开头自动响应其他应用
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // 没有应用可以处理该链接
                            }
                            return true;
                        }
                    }
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // DOM storage is enabled only for this case.
                webSettings.setDomStorageEnabled(true);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        // Hides the bar once progress reaches 100 and shows it with the current
                        // percentage otherwise, so it reappears for each new page load.
                        if (newProgress == 100) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(newProgress);
                        }
                    }
                });
                break;
            case "video":
                String urlVideo = intent.getStringExtra("url");
                String name = intent.getStringExtra("name");
                // The title comes from the "name" extra rather than a fixed string.
                title.setText(name);
                webView.loadUrl(urlVideo);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        if (newProgress == 100) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(newProgress);
                        }
                    }
                });
                break;
            //隐私协议
            case "private_agree":
                title.setText("隐私协议");
                webView.loadUrl(CommUtils.html_url + "reg/instantCardic/jsxd_private_agreement.html");
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 返回
     *
     * @param view
     */
    public void onBack(View view) {
        // Closes the page without setting any result for the caller.
        finish();
    }
}
