package com.fentenix.interfaces.callback;

/**
 * Stand-in for the pay SDK's callback from a pay channel (the pay SDK can't be had here).
 */
public interface PayCallback {
    void updateOrderID(String orderId);

    void OnorderSuccess();

    void onPaySuccess(String orderId, String payInfo);

    void onPayFail(String orderId, int code, String msg, String payInfo);

    void onOrderFail(String orderId, int code, String msg, String payInfo);

    void onOrderFail(String orderId, int code, String msg, String payInfo, String viewSchema);

    void onQueryPrev(String orderId, int payChannel, int code, String msg);
}
