/*
 * Steers navigation in the QQ-wallet page. Links starting with mqqapi mark the activity closed and
 * go to its launchUrl; all others load in the same WebView.
 */
package com.fentenix.pay.channel.qqpay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * QQ钱包h5页面跳转：mqqapi 链接交给QQ，其余链接在页面内加载
 */
class QQPayWebViewClient extends WebViewClient {
    final QQWapPayActivity activity;

    QQPayWebViewClient(QQWapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mqqapi")) {
            activity.closed = true;
            activity.launchUrl(url);
            return true;
        }
        view.loadUrl(url);
        // Returning true in both branches keeps the WebView from handling the URL itself.
        return true;
    }
}
