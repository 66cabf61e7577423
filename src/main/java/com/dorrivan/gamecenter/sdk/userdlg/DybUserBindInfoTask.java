/*
 * Binds a guest account in two signed GET steps. doGuestVerify sends user name, password and bind
 * name and returns verify tokens through onGotSmsVerify. doGuestBind sends a new password with
 * tokens and a verify code and returns the parsed user through onGotUserInfo. Both store their
 * request in the single sSdkHttpTask field that doCancel cancels and each callback resets to null.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class DybUserBindInfoTask {
	private static final String TAG = "DybUserBindInfoTask";
	private SdkHttpTask sSdkHttpTask;

	public static DybUserBindInfoTask newInstance() {
		return new DybUserBindInfoTask();
	}

	public void doGuestVerify(Context context, String url, String uname,
			String pwd, String bind_name,
			final DybUserInfoListener listener) {
		String appId = DybCommonInfo.getCommonInfo().getAppId();
		String time = "" + DybCommonInfo.getCommonInfo().getTime();
		// The sign input is uname + pwd + bind_name taken from the raw arguments, while the query
		// carries their encoded forms.
		url = url + "app_id=" + appId + "&time=" + time + "&uname=" + encodeParam(uname) 
				+ "&pwd=" + encodeParam(pwd) 
				+ "&bind_name=" + encodeParam(bind_name)
				+ "&sign=" +SdkUtil.getSignInfo(time, uname+pwd+bind_name);
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask,
				new SdkHttpListener() {
					@Override
					public void onResponse(String response) {
						String verify_tokens = DybUserInfo.parseVerifyJson(response);
						listener.onGotSmsVerify(verify_tokens);
						sSdkHttpTask = null;
					}

					@Override
					public void onCancelled() {
						// On cancellation the listener receives an empty token string, not null.
						listener.onGotSmsVerify("");
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}
				}, url);
	}

	public void doGuestBind(Context context, String url, String new_pwd,
			String verify_tokens, String verify_code,
			final DybUserInfoListener listener) {
		String appId = DybCommonInfo.getCommonInfo().getAppId();
		String time = "" + DybCommonInfo.getCommonInfo().getTime();
		// The sign covers the raw new_pwd + verify_tokens + verify_code in that order, the same
		// order as the query parameters.
		url = url + "app_id=" + appId + "&time=" + time + "&pwd=" + encodeParam(new_pwd)
				+ "&verify_tokens=" + encodeParam(verify_tokens) + "&verify_code="
				+ encodeParam(verify_code)
				+ "&sign=" +
				SdkUtil.getSignInfo(time, new_pwd + verify_tokens +
						verify_code);
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask,
				new SdkHttpListener() {
					@Override
					public void onResponse(String response) {
						DybUserInfo userInfo = DybUserInfo
								.parseUserInfoJson(response);
						listener.onGotUserInfo(userInfo);
						sSdkHttpTask = null;
					}

					@Override
					public void onCancelled() {
						// Cancellation reports a null user to the listener.
						listener.onGotUserInfo(null);
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}
				}, url);
	}

	/**
	 * UTF-8 form encoding of one query value, e.g. "a b" becomes "a+b". Null is encoded as "null".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Returns false when no request is stored. Otherwise it returns what cancel(true) reports.
	 */
	public boolean doCancel() {
		if (sSdkHttpTask != null) {
			return sSdkHttpTask.cancel(true);
		}
		return false;
	}
}
