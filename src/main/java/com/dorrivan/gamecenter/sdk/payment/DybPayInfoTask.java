/*
 * Requests an order from the server with a signed GET request built from a DybPayInfo, then
 * reports success with the raw JSON or failure to a DybSdkGoodOrderListener. The query is the
 * common app id and time, then payInfo's URL fragment, then the signature. The pending SdkHttpTask
 * is kept in a field that the callbacks clear, so doCancel can stop only a request that is still
 * running.
 */
package com.dorrivan.gamecenter.sdk.payment;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.Serializable;

public class DybPayInfoTask implements Serializable	{
	
	private static final String TAG = "DybPayInfoTask";
	private SdkHttpTask sSdkHttpTask;
	
	public static DybPayInfoTask newInstance()	{
		return new DybPayInfoTask();
	}
	
	/**
	 * 获取订单
	 * @param context
	 * @param url
	 * @param payInfo
	 * @param listener
	 */
	public void doGetGoodOrder(Context context, String url, final DybPayInfo payInfo, final DybSdkGoodOrderListener listener)	{
		String app_id = DybCommonInfo.getCommonInfo().getAppId();
		String time = DybCommonInfo.getCommonInfo().getTime() + "";
		// The signature covers the time and payInfo's unencoded field string, and app_id is not
		// passed to getSignInfo.
		String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSign());
		final String newurl = url + "app_id=" + app_id + "&time=" + time + payInfo.getPayInfoUrl() + "&sign=" + sign;
		SdkUtil.log(TAG, "doGetGoodOrder url = " + newurl);
		//发送Get请求
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
			
			@Override
			public void onResponse(String jsonplaintext) {
				// On success the raw JSON goes to the listener, and DybPayInstance hands it to
				// startPay.
				if(payInfo.parsePayInfoJson(jsonplaintext)) {
					listener.onSuccess(jsonplaintext);
				} else {
					listener.onFailed();
				}
				// Logged after the listener has run, whatever the outcome.
				SdkUtil.log(TAG, "doGetGoodOrder response = " + jsonplaintext);
				sSdkHttpTask = null;
			}
			
			@Override
			public void onCancelled() {
				listener.onFailed();
				sSdkHttpTask = null;
			}
			
			@Override
			public boolean onCheckResponse(String jsonplaintext) {
				return ParseUtil.isResponseFormal(jsonplaintext);
			}
		}, newurl);
	}
	
	/**
	 * 返回是否cancel
	 */
	public boolean doCancel()	{
		// Returns false when no request is pending, otherwise the result of cancel(true) on the
		// task.
		return sSdkHttpTask != null ? sSdkHttpTask.cancel(true) : false;
	}
}
