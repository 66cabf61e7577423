/*
 * startPay takes transid and appid from the &-joined transdata, falling back to the appId kept by
 * init, and gives QQPayHandler a PayCallback that turns channel events into result codes. A pay
 * success or query-prev event posts OrderID to the pay server's query call on a background task;
 * only RetCode 0 with Paid true reports RESULT_PAID with its SignValue, anything else
 * RESULT_FAILED.
 */
package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.network.HttpConnectWrapper;
import com.fentenix.pay.channel.qqpay.QQPayHandler;
import com.fentenix.utils.GlobalConfig;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

/**
 * Stand-in for the pay SDK's entry (billing; the pay SDK can't be had here). startPay hands the
 * order to the QQ-wallet channel; when the channel comes back, it asks the pay server whether the
 * order is paid. An order stays unpaid unless the server was told otherwise.
 */
public class FenteNix {
    public static final int RESULT_PAID = 0;
    public static final int RESULT_FAILED = 3;
    public static final int RESULT_ORDERED = 4;

    private static int screenType;
    private static String appId;

    public static void init(Activity activity, int type, String id) {
        screenType = type;
        appId = id;
        Logger.d("FenteNix", "init appId=" + id + " screen=" + type);
    }

    public static void startPay(Activity activity, String transdata, final IPayResultCallback callback) {
        String transId = null;
        String orderAppId = appId;
        for (String pair : transdata.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("transid")) {
                transId = kv[1];
            } else if (kv.length == 2 && kv[0].equals("appid")) {
                orderAppId = kv[1];
            }
        }
        final OrderBean order = new OrderBean(transId, orderAppId, null);
        new QQPayHandler().startPay(order, new PayCallback() {
            private String orderId = order.getTransID();

            @Override
            public void updateOrderID(String id) {
                orderId = id;
            }

            @Override
            public void OnorderSuccess() {
                callback.onPayResult(RESULT_ORDERED, null, "order placed");
            }

            @Override
            public void onPaySuccess(String id, String payInfo) {
                queryResult(orderId, callback);
            }

            @Override
            public void onPayFail(String id, int code, String msg, String payInfo) {
                callback.onPayResult(RESULT_FAILED, null, msg);
            }

            @Override
            public void onOrderFail(String id, int code, String msg, String payInfo) {
                callback.onPayResult(code == RESULT_PAID ? RESULT_FAILED : code, null, msg);
            }

            @Override
            public void onOrderFail(String id, int code, String msg, String payInfo, String viewSchema) {
                onOrderFail(id, code, msg, payInfo);
            }

            @Override
            public void onQueryPrev(String id, int payChannel, int code, String msg) {
                queryResult(orderId, callback);
            }
        }, activity);
    }

    private static void queryResult(final String orderId, final IPayResultCallback callback) {
        new AbstractAsyncTask(new AbstractAsyncTask.Callback() {
            @Override
            public void onCallback(Object result) {
                JSONObject rsp = (JSONObject) result;
                if (rsp != null && rsp.optInt("RetCode", -1) == 0 && rsp.optBoolean("Paid")) {
                    callback.onPayResult(RESULT_PAID, rsp.optString("SignValue"), "paid");
                } else {
                    callback.onPayResult(RESULT_FAILED, null, rsp == null ? "no answer" : "unpaid");
                }
            }
        }) {
            @Override
            protected Object work() throws Exception {
                JSONObject req = new JSONObject();
                req.put("OrderID", orderId);
                String rsp = new HttpConnectWrapper().httpPost(GlobalConfig.payServer() + "query",
                        req.toString(), null, 1);
                return rsp == null ? null : new JSONObject(rsp);
            }
        }.execute();
    }
}
