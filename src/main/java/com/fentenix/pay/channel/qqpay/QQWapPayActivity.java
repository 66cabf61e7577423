/*
 * Screen that runs a QQ wallet payment. onCreate reads the OrderBean, sets the layout, prepares a
 * hidden WebView and, below Android 6.0, stops with a dialog if the QQ package is not installed;
 * it then places the order, with OrderResponseCallback handling the reply. The reply either opens
 * a mqqapi link through startActivityForResult or loads a page in the WebView. When QQ returns,
 * onActivityResult and onPostResume report success and finish. The back button is disabled, so the
 * screen closes only through these paths, the timeout handler or the install dialog.
 */
package com.fentenix.pay.channel.qqpay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.ui.resource.ResourceFinder;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class QQWapPayActivity extends BaseActivity {

    OrderBean orderBean;
    WebView webView;
    private final int REQUEST_CODE_QQ = 987124;
    private boolean resultReturned = false;
    String orderId = "";
    PayInfoBean payInfo;
    /**
     * Cleared when the install dialog is shown, so that a later resume does not report the payment
     * as successful.
     */
    private boolean shouldQueryResult = true;
    Handler handler;
    long delayMillis = 15 * 1000; //15秒没有跳转到qq自动关闭
    /**
     * When true, the delayed timeout message does nothing.
     */
    boolean closed = false;
    private final String QQ_SCHEME = "mqqapi";
    private static final String LOG_TAG = QQWapPayActivity.class.getSimpleName();

    final void launchUrl(String targetUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            // If no app handles the link, startActivityForResult throws ActivityNotFoundException,
            // which is caught below and shows the install dialog.
            startActivityForResult(intent, REQUEST_CODE_QQ);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "未安装QQ或者版本过低" + e.toString());
            showInstallQQDialog();
        }
    }


    private void initWebView() {
        handler = new ActivityFinishHandler(this);
        webView = (WebView) findViewById(ResourceFinder.findId(QQWapPayActivity.this, "webView"));
        // The page stays hidden; JavaScript and DOM storage are enabled so that the H5 payment
        // page can run.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearSslPreferences();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new QQPayWebViewClient(QQWapPayActivity.this));
    }

    /**
     * 是否已经安装qq
     *
     */
    private boolean isQQInstalled() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // Matches the exact package name against the list of installed packages.
        return pName.contains("com.tencent.mobileqq");
    }

    /*
    下订单
     */
    private void requestOrder() {
        OnOrder onOrder = new OnOrder();
        onOrder.onOrder(this, orderBean, new OrderResponseCallback(this));
    }

    /**
     * 未安装QQ弹出的框
     */
    protected void showInstallQQDialog() {
        shouldQueryResult = false;
        CommonDialog.Builder builder = new CommonDialog.Builder(this).setTitle("支付提示").setCancelable(false);
        builder.setMessage("请安装最新版本QQ客户端.");
        builder.setPositiveButton("确定", new PayFailDialogListener(this));
        builder.show();

    }

    /**
     * Always reports onOrderFail with code 600 when a callback exists, including when it runs
     * after the WebView timeout.
     */
    public void finishActivity() {
        if (QQPayHandler.mCallback != null) {
            QQPayHandler.mCallback.onOrderFail(orderId, 600, "支付通道维护中，请使用其他方式支付", null);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result sets the flag, whatever the request code, result code or returned data.
        resultReturned = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Success is reported without looking at what QQ returned. The flag is reset below so that
        // a later resume does not report it again.
        if (resultReturned) {
            if (QQPayHandler.mCallback != null) {
                QQPayHandler.mCallback.OnorderSuccess();
            }
            if (shouldQueryResult) {
                Logger.e(LOG_TAG, "===开始查询QQ结果===");
                if (QQPayHandler.mCallback != null) {
                    QQPayHandler.mCallback.onPaySuccess(orderId, null);
                }
                finish();
            }
        }
        resultReturned = false;
    }

    @Override
    public void onBackPressed() {
        //选择直接禁止回退
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra key must match the TAG that QQPayHandler uses when it starts this activity.
        this.orderBean = (OrderBean) this.getIntent().getSerializableExtra(QQPayHandler.TAG);
        try {
            setContentView(ResourceFinder.findLayout(this, "fentenix_weixin_web"));
        } catch (Resources.NotFoundException e1) {
            // A missing layout is reported as code 600, and the method returns before the WebView
            // is set up.
            if (QQPayHandler.mCallback != null) {
                QQPayHandler.mCallback.onOrderFail(orderBean.getTransID(), 600, "缺少资源文件  fentenix_weixin_web", null);
                finish();
            }
            return;
        }
        initWebView();
        // On API 23 and above the install check is skipped and the order is placed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //判断系统版本是否大于等于6.0的要直接下单
            Logger.e(LOG_TAG, "android6.0直接下单....");
        } else {
            if (!isQQInstalled()) {
                showInstallQQDialog();
                return;
            }
        }
        requestOrder();
    }
}
