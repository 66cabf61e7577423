/*
 * Callback for a pay-way query: the response text, or failure.
 */
package com.dorrivan.gamecenter.sdk.payment;

public interface DybSdkCheckPayWayListener {
	public void onSuccess(String jsonplaintext);
	public void onFailed();
}
