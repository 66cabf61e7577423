/*
 * parse uses opt getters, so a missing key gives an empty string and a missing RetCode gives
 * HttpConnectWrapper.NO_RSP_RETCODE.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.network.HttpConnectWrapper;

import org.json.JSONObject;

/**
 * Stand-in for the pay SDK's order response (the pay SDK can't be had here): the pay server's JSON
 * answer (RetCode, ErrMsg, OrderID, PayParam, PayChannel, PayInfo, ViewSchema).
 */
public class OrderMsgResponse {
    public String OrderID;
    public String view_Schema;
    private int retCode;
    private String errorMsg;
    private String payParam;
    private String payChannelChild;
    private String payInfo;

    public static OrderMsgResponse parse(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        OrderMsgResponse r = new OrderMsgResponse();
        r.retCode = o.optInt("RetCode", HttpConnectWrapper.NO_RSP_RETCODE);
        r.errorMsg = o.optString("ErrMsg");
        r.OrderID = o.optString("OrderID");
        r.payParam = o.optString("PayParam");
        r.payChannelChild = o.optString("PayChannel");
        r.payInfo = o.optString("PayInfo");
        r.view_Schema = o.optString("ViewSchema");
        return r;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getOrderID() {
        return OrderID;
    }

    public String getPayParam() {
        return payParam;
    }

    public String getPayChannel_child() {
        return payChannelChild;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
