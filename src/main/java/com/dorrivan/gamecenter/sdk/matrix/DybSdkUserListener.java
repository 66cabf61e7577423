/*
 * Single callback that implementers receive with a numeric id and a token on success.
 */
package com.dorrivan.gamecenter.sdk.matrix;

public interface DybSdkUserListener {
	public void onSuccess(long id, String token);
}
