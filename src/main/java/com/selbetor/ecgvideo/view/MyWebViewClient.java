/*
 * A WebViewClient whose SSL error callback defers to the default handling.
 */
package com.selbetor.ecgvideo.view;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The default WebViewClient cancels the load when an SSL error occurs.
        super.onReceivedSslError(webView,sslErrorHandler,sslError);
    }
}
