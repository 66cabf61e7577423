/*
 * Handles the order response for QQWapPayActivity and writes its results straight into that
 * activity's package-private fields. It stores the order ID and reports statistics. On RetCode 0
 * with a usable URL in PayParam, it either opens the URL externally or loads it in the WebView and
 * arms a timeout; those two paths leave the activity open. Every other path closes the activity,
 * after reporting through the static QQPayHandler.mCallback.
 */
package com.fentenix.pay.channel.qqpay;

import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.Logger;
import com.fentenix.utils.StatsReporter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * OrderAsyncTask请求订单的回调处理
 */

class OrderResponseCallback implements AbstractAsyncTask.Callback {
    final QQWapPayActivity activity;

    OrderResponseCallback(QQWapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(Object callbackObj) {
        // Casts without a check, so an object of another type throws ClassCastException before the
        // try block.
        handleOrderResponse((OrderMsgResponse) callbackObj);
    }

    public void handleOrderResponse(OrderMsgResponse resp) {

        if (resp == null) {
            Logger.e(LOG_TAG, "resp is null ");
        } else {
            try {
                Logger.d(LOG_TAG, " -------------order id : " + resp.OrderID);
                Logger.d(LOG_TAG, "++++++++++++++code :" + resp.getRetCode());
                Logger.d(LOG_TAG, "++++++++++++++PayParam :" + resp.getPayParam());
                Logger.d(LOG_TAG, "++++++++++++++PayChannel :" + resp.getPayChannel_child());

                // An empty OrderID leaves the activity's orderId unchanged, which starts as "".
                if (!TextUtils.isEmpty(resp.getOrderID())) {
                    activity.orderId = resp.getOrderID();
                    QQPayHandler.mCallback.updateOrderID(activity.orderId);
                }
                //清算上报
                HashMap<String, String> statsValues = new HashMap<String, String>();
                statsValues.put("code", "" + resp.getRetCode());
                // PayType is "recharge" when the order has no fee ID, and "pay" otherwise.
                String preTag = TextUtils.isEmpty(activity.orderBean.getFeeID()) ? "recharge" : "pay";
                statsValues.put("PayType", preTag);  //首先上报有关QQ订单统计
                StatsReporter.report("qqpay_interface", statsValues);

                if (resp.getRetCode() == 0) { //解析支付链接要用
                    if (!TextUtils.isEmpty(resp.getPayParam())) {
                        activity.payInfo = new PayInfoBean();
                        activity.payInfo.setPayParam(resp.getPayParam());
                        activity.payInfo.setOrderID(resp.getOrderID());
                        try {
                            JSONObject jsonObject = new JSONObject(resp.getPayParam());
                            // PayParam must be JSON; a missing or null "url" key becomes "", which
                            // counts as having no link.
                            String url = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
                            if (!TextUtils.isEmpty(url)) {
                                // mqqapi links are handed to another app through launchUrl. Any
                                // other link is loaded in the WebView, and a what == 1 message is
                                // queued after delayMillis (15000 ms) so ActivityFinishHandler can
                                // close the activity if the page gets no further.
                                if (url.startsWith("mqqapi")) {
                                    activity.launchUrl(url);  //跳转他的链接 还是mapp?
                                    return;
                                }
                                activity.webView.loadUrl(url); //这里添加handler
                                Message message = new Message();
                                message.what = 1;
                                activity.handler.sendMessageDelayed(message, activity.delayMillis);
                                return;
                            }
                            //没有链接 结束掉
                        } catch (Exception e) {
                            // 解析失败，结束掉
                        }
                    }
                    // Reached when PayParam is empty, the url is empty, or the JSON cannot be
                    // parsed; finishActivity reports code 600.
                    activity.finishActivity();
                    return;
                }
                // Codes 6110 and 6111 go to onQueryPrev and every other failing code to
                // onOrderFail. Both then call finish() directly, so no second code-600 failure is
                // reported.
                if (resp.getRetCode() == 6111 || resp.getRetCode() == 6110) {
                    QQPayHandler.mCallback.onQueryPrev(resp.getOrderID(), activity.orderBean.getPayChannel(), resp.getRetCode(), resp.getErrorMsg());
                } else {
                    QQPayHandler.mCallback.onOrderFail(activity.orderId, resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(), resp.view_Schema);
                }
                activity.finish();
                return;
            } catch (Exception e) {
                Logger.e(LOG_TAG, e.toString());
            }
        }
        // A null response, or an exception thrown in the try block, ends here and reports the
        // code-600 failure.
        activity.finishActivity();
    }


    /**
     * Uses the activity's class name, so these log lines appear under QQWapPayActivity's tag.
     */
    private static final String LOG_TAG = QQWapPayActivity.class.getSimpleName();

}
