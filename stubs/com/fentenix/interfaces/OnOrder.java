package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.network.HttpConnectWrapper;
import com.fentenix.utils.GlobalConfig;

import org.json.JSONObject;

/**
 * Stand-in for the pay SDK's order request (the pay SDK can't be had here): posts the order to the
 * pay server and calls back with its OrderMsgResponse, or null when the server gave no answer.
 */
public class OnOrder {
    public void onOrder(Activity activity, final OrderBean order, AbstractAsyncTask.Callback callback) {
        new AbstractAsyncTask(callback) {
            @Override
            protected Object work() throws Exception {
                JSONObject req = new JSONObject();
                req.put("TransID", order.getTransID());
                req.put("AppID", order.getAppID());
                req.put("PayChannel", order.getPayChannel());
                String rsp = new HttpConnectWrapper().httpPost(GlobalConfig.payServer() + "order",
                        req.toString(), null, 1);
                return rsp == null ? null : OrderMsgResponse.parse(rsp);
            }
        }.execute();
    }
}
