/*
 * Entry point of the QQ wallet H5 payment channel. startPay stores the callback in the static
 * mCallback, which QQWapPayActivity and its helpers read, then starts that activity with the
 * OrderBean as an extra keyed by TAG.
 */
package com.fentenix.pay.channel.qqpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.utils.Logger;

/**
 * QQ钱包h5接口支付
 */

public class QQPayHandler implements PayChannelInterface {

    private Activity activity;
    private OrderBean orderBean;
    /**
     * Static, so each startPay replaces the callback used by any payment activity still open.
     */
    public static PayCallback mCallback;

    @Override
    public void startPay(OrderBean order, PayCallback payCallback, Activity mContext) {
        this.activity = mContext;
        mCallback = payCallback;
        this.orderBean = order;
        Logger.d(TAG, " -------------QQ钱包h5支付 start ");
        startQQWapPayActivity(activity);
    }

    private void startQQWapPayActivity(Activity mContext) {
        try {
            Intent intent = new Intent();
            intent.putExtra(TAG, orderBean);
            intent.setClass(activity, QQWapPayActivity.class);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Thrown when the activity cannot be started, such as when it is not declared in the
            // manifest; reported as code 600 with the order's trans ID.
            mCallback.onOrderFail(orderBean.getTransID(), 600, "请检测AndroidManifest清单文件", null);
        }
    }

    public static final String TAG = QQPayHandler.class.getSimpleName();
}
