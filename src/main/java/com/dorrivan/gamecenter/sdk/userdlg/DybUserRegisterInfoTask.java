/*
 * Registers an account by mobile in two signed GET steps. doRegisterMobile sends a mobile number
 * and reports verify tokens through onGotSmsVerify. doRegisterVerify sends name, password, tokens,
 * code and device and channel data, and reports the parsed user through onGotUserInfo. Both store
 * their request in one sSdkHttpTask field, which doCancel cancels and each callback clears.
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

class DybUserRegisterInfoTask {
	private SdkHttpTask sSdkHttpTask;

	public static DybUserRegisterInfoTask newInstance() {
		return new DybUserRegisterInfoTask();
	}

	public void doRegisterMobile(Context context, String url, String mobile,
			final DybUserInfoListener listener) {
		String appId = DybCommonInfo.getCommonInfo().getAppId();
		String time = "" + DybCommonInfo.getCommonInfo().getTime();
		// The sign input after the time is the raw mobile number alone. The full URL, including
		// that number, is logged next.
		url = url + "app_id=" + appId + "&time=" + time + "&mobile=" + encodeParam(mobile)+"&sign="+SdkUtil.getSignInfo(time, mobile); 
		
		SdkUtil.log("SdkUtil", "doRegisterMobile url " + url);
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask,
				new SdkHttpListener() {
					@Override

					public void onResponse(String response) {
						SdkUtil.log("SdkUtil", "doRegisterMobile response " + response);
						String verify_tokens = DybUserInfo.parseVerifyJson(response);
						listener.onGotSmsVerify(verify_tokens);
						sSdkHttpTask = null;
					}

					@Override
					public void onCancelled() {
						// Cancellation reports an empty token string instead of null.
						listener.onGotSmsVerify("");
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}
				}, url);
	}

	// 注册
	public void doRegisterVerify(Context context, String url, String uname,
			String pwd, String verify_tokens, String verify_code,
			final DybUserInfoListener listener) {
		String appId = DybCommonInfo.getCommonInfo().getAppId();
		String time = "" + DybCommonInfo.getCommonInfo().getTime();
		String deviceId = DybCommonInfo.getCommonInfo().getDeviceId();
		String channel = DybCommonInfo.getCommonInfo().getChannel();
		String subChannel = DybCommonInfo.getCommonInfo().getSubChannel();
		// The sign joins raw uname, pwd, verify_tokens, verify_code, deviceId, channel and
		// subChannel in that order. Changing the order or adding a field changes the signature.
		url = url + "app_id=" + appId + "&time=" + time + "&uname=" + encodeParam(uname)
				+ "&pwd=" + encodeParam(pwd) + "&verify_tokens=" + encodeParam(verify_tokens)
				+ "&verify_code=" + encodeParam(verify_code) + "&device_id=" + deviceId
				+ "&channel=" + channel + "&sub_channel=" + subChannel 
				+ "&sign=" + 
						SdkUtil.getSignInfo(time, uname + pwd + verify_tokens +
								 verify_code+deviceId + channel + subChannel);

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
						// Cancellation reports a null user.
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
	 * Encodes one query value as UTF-8 form data. Null becomes the text "null".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Returns false when no request is stored. Otherwise it returns the result of cancel(true).
	 */
	public boolean doCancel() {
		if (sSdkHttpTask != null) {
			return sSdkHttpTask.cancel(true);
		}
		return false;
	}
}
