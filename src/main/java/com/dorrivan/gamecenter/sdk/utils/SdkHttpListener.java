/*
 * Callbacks for an HTTP request's response, cancellation and response check.
 */
package com.dorrivan.gamecenter.sdk.utils;

/**
 * 监听 SdkHttpTask 请求结果
 */
public interface SdkHttpListener {
	public void onResponse(String response);

	public void onCancelled();

	public boolean onCheckResponse(String response);
}
