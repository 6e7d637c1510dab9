package com.github.lzyzsd.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Scanner;

/**
 * JS 桥替代实现：拦截页面发来的 yy:// 地址，交给 BridgeWebView（见其说明），其它地址照常加载；
 * 页面加载完成时注入页面一方的桥 WebViewJavascriptBridge.js。
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.RETURN_DATA)) {
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith(BridgeWebView.SCHEME)) {
            // 页面有新消息排队：取回队列
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This stub reads the script from a class resource rather than the app's assets, and it
        // sends no queued startup messages afterwards as the library does.
        view.evaluateJavascript(new Scanner(BridgeWebViewClient.class.getResourceAsStream("WebViewJavascriptBridge.js"), "UTF-8")
                .useDelimiter("\\A").next(), null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
