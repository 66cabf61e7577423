/*
 * Callback for placing a goods order: response text, or failure.
 */
package com.dorrivan.gamecenter.sdk.payment;

public interface DybSdkGoodOrderListener {
	public void onSuccess(String jsonplaintext);
	public void onFailed();
}
