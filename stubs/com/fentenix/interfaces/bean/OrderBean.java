package com.fentenix.interfaces.bean;

import java.io.Serializable;

/**
 * Stand-in for the pay SDK's order (the pay SDK can't be had here): what FenteNix.startPay reads
 * from the transdata, handed to a pay channel.
 */
public class OrderBean implements Serializable {
    public static final int PAY_CHANNEL_QQ = 1;

    private final String transID;
    private final String appID;
    private final String feeID;

    public OrderBean(String transID, String appID, String feeID) {
        this.transID = transID;
        this.appID = appID;
        this.feeID = feeID;
    }

    public String getTransID() {
        return transID;
    }

    public String getAppID() {
        return appID;
    }

    public String getFeeID() {
        return feeID;
    }

    public int getPayChannel() {
        return PAY_CHANNEL_QQ;
    }
}
