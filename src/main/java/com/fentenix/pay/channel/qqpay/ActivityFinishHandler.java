/*
 * Android Handler that ends the payment activity through finishActivity when a message with what
 * == 1 arrives, unless the activity's closed flag is set.
 */
package com.fentenix.pay.channel.qqpay;

import android.os.Handler;
import android.os.Message;

/**
 * 本类：
 * 对qq钱包h5在界面上没有想要的应答的情况下的超时终止；
 */
class ActivityFinishHandler extends Handler {
    final QQWapPayActivity activity;

    ActivityFinishHandler(QQWapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && !activity.closed) {
            activity.finishActivity();
        }

    }
}
