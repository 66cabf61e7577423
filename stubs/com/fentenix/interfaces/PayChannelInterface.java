package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * Stand-in for the pay SDK's pay channel type (the pay SDK can't be had here).
 */
public interface PayChannelInterface {
    void startPay(OrderBean order, PayCallback payCallback, Activity activity);
}
