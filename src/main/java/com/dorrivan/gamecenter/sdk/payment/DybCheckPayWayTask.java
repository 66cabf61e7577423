/*
 * Asks the server which payment way applies, using a signed GET request, and reports the outcome
 * to a DybSdkCheckPayWayListener. doGetCheckPayWay builds the query from the common app id and
 * time plus the info object's URL fragment, and signs the time together with the info's sign
 * string. The running SdkHttpTask is kept in a field so that doCancel can stop it, and each
 * callback clears that field when the request ends.
 */
package com.dorrivan.gamecenter.sdk.payment;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class DybCheckPayWayTask	{
	
	private static final String TAG = "DybCheckPayWayTask";
	/**
	 * The pending request. It is set by doGetCheckPayWay, cleared by the response or cancel
	 * callback, and handed back to SdkHttpTask.doGet on the next call.
	 */
	private SdkHttpTask sSdkHttpTask;
	
	public static DybCheckPayWayTask newInstance()	{
		return new DybCheckPayWayTask();
	}
	
	/**
	 * 检查支付方式
	 * @param context
	 * @param url
	 * @param checkPayWayInfo
	 * @param listener
	 */
	public void doGetCheckPayWay(Context context, String url, final DybCheckPayWayInfo checkPayWayInfo, final DybSdkCheckPayWayListener listener)	{
		
		String app_id = DybCommonInfo.getCommonInfo().getAppId();
		String time = DybCommonInfo.getCommonInfo().getTime() + "";
		String sign = SdkUtil.getSignInfo(time, checkPayWayInfo.getSignInfo());
		// Parameters are appended directly after url, so url must already end with the query
		// separator.
		final String newurl = url + "app_id=" + app_id + "&time=" + time + checkPayWayInfo.getSignInfoUrl() + "&sign=" + sign;
		SdkUtil.log(TAG, "doGetCheckPayWay url = " + newurl);
		//发送Get请求
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener() {
			
			@Override
			public void onResponse(String jsonplaintext) {
				// Success depends on the info object accepting the JSON, and the listener then
				// gets the raw text, not parsed values.
				if(checkPayWayInfo.parseCheckPayWayInfoJson(jsonplaintext)) {
					listener.onSuccess(jsonplaintext);
				} else {
					listener.onFailed();
				}
				
				// Cleared after the listener runs, so doCancel returns false once the request has
				// finished.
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
		// Returns false when nothing is pending, otherwise whatever the task's cancel(true)
		// reports.
		return sSdkHttpTask != null ? sSdkHttpTask.cancel(true) : false;
	}
}
