package com.fentenix.interfaces.bean;

/**
 * Stand-in for the pay SDK's pay parameters of an order (the pay SDK can't be had here).
 */
public class PayInfoBean {
    private String payParam;
    private String orderID;

    public void setPayParam(String payParam) {
        this.payParam = payParam;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
