/*
 * Callback pair with no arguments, one for success and one for failure.
 */
package com.dorrivan.gamecenter.sdk.userment;

public interface LoginWithoutUiListener {
	public void onSuceess();
	public void onFailed();
}
