/*
 * Payment callbacks: order placed, paid, or failed with code and message.
 */
package com.dorrivan.gamecenter.sdk.pay;

public interface DybSdkPayListener {
	public void onPay();
	public void onSuccess();
	public void onFailed(int errCode, String errInfo);
}
