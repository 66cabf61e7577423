/*
 * Logs a user in through one HTTP GET and passes the parsed account to a listener. doUserlogin
 * builds the query from the shared session values and the URL-encoded name and password, appends a
 * sign, and starts the request. The callbacks parse the reply and clear the stored task, which
 * doCancel uses to stop a request still in flight.
 */
package com.dorrivan.gamecenter.sdk.userment;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 * 实现 用户登录信息接口
 * 
 */
public class DybUserLoginInfoTask {
	
	
	/**
	 * Set from doGet and cleared by either callback; doCancel returns false while it is null.
	 */
	private SdkHttpTask sSdkHttpTask = null ;
	
	
	public static DybUserLoginInfoTask newInstance() {
		return new DybUserLoginInfoTask();
	}
	
	
	public void doUserlogin(Context context, String UrlDomain, String uname, String pwd, final DybUserLoginInfoListener listener) {
		
		String app_id = DybCommonInfo.getCommonInfo().getAppId();
		String time  = DybCommonInfo.getCommonInfo().getTime() +"";
		String device_id  = DybCommonInfo.getCommonInfo().getDeviceId();
		String channel  = DybCommonInfo.getCommonInfo().getChannel();
		String sub_channel  = DybCommonInfo.getCommonInfo().getSubChannel();
		// http 组包
		String getUrl = UrlDomain + "app_id=" + app_id  + "&time=" + time + "&uname=" +  encodeParam(uname)  + "&pwd="+ encodeParam(pwd)+  "&device_id=" + device_id + "&channel=" + channel  + "&sub_channel=" + sub_channel;
		// Signed over the time plus the raw, unencoded name, password and session fields in this
		// order, so reordering or encoding them changes the sign.
		getUrl += "&sign=" + SdkUtil.getSignInfo(time, uname + pwd + device_id + channel+ sub_channel );
	
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask, new SdkHttpListener(){

			@Override
			public void onResponse(String strResponse) {
				// Null when the reply fails the success check or lacks id or tokens.
				DybUserInfo userInfo = DybUserInfo.parseUserInfoJson(strResponse);
				listener.onGotUserInfo(userInfo);
				sSdkHttpTask = null;
			}

			@Override
			public void onCancelled() {
				sSdkHttpTask = null;
			}

			@Override
			public boolean onCheckResponse(String strResponse) {
				return ParseUtil.isResponseFormal(strResponse);
			}
			
		}, getUrl);

	}
	
	
	
	public boolean doCancel() {
		return sSdkHttpTask != null ? sSdkHttpTask.cancel(true) : false;
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	
}
