/*
 * Drives the two server calls of password recovery. doFindPwdVerify sends a user name and reports
 * verify tokens through onGotSmsVerify. doResetPwd sends a new password with tokens and a verify
 * code and reports the parsed user through onGotUserInfo. Both build a signed GET URL on the
 * caller's base URL and store their request in the one sSdkHttpTask field, so starting one
 * replaces the stored handle of the other and doCancel reaches only the latest.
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

class DybFindPwdInfoTask {
	private SdkHttpTask sSdkHttpTask;

	public static DybFindPwdInfoTask newInstance() {
		return new DybFindPwdInfoTask();
	}

	public void doResetPwd(Context context, String url, String new_pwd,
			String verify_tokens, String verify_code,
			final DybUserInfoListener listener) {
		String appId = DybCommonInfo.getCommonInfo().getAppId();
		String time = "" + DybCommonInfo.getCommonInfo().getTime();
		// Query values are URL-encoded, but the sign is computed from the raw new_pwd +
		// verify_tokens + verify_code joined in that order. Reordering them changes the signature.
		url = url + "app_id=" + appId + "&time=" + time + "&pwd=" + encodeParam(new_pwd)
				+ "&verify_tokens=" + encodeParam(verify_tokens) + "&verify_code="
				+ encodeParam(verify_code) + "&sign="
				+ SdkUtil.getSignInfo(time, new_pwd + verify_tokens + verify_code);
		// the new password is masked in the log
		SdkUtil.log("UserFindPwdDlg", "UserFindPwdDlg url = "
				+ url.replace("&pwd=" + encodeParam(new_pwd) + "&", "&pwd=***&"));
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask,
				new SdkHttpListener() {
					@Override

					public void onResponse(String response) {
						SdkUtil.log("UserFindPwdDlg", "UserFindPwdDlg response = " + response);
						DybUserInfo userInfo = DybUserInfo
								.parseUserInfoJson(response);
						listener.onGotUserInfo(userInfo);
						sSdkHttpTask = null;
					}

					@Override
					public void onCancelled() {
						// Cancellation reports a null user, so the listener must accept null as
						// well as whatever parseUserInfoJson returns.
						listener.onGotUserInfo(null);
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}
				}, url);
	}

	public void doFindPwdVerify(Context context, String url, String uname,
			final DybUserInfoListener listener) {
		String appId = DybCommonInfo.getCommonInfo().getAppId();
		String time = "" + DybCommonInfo.getCommonInfo().getTime();
		// The sign input here is the raw user name alone, after the time.
		url = url + "app_id=" + appId + "&time=" + time + "&uname=" + encodeParam(uname)
				+ "&sign=" + SdkUtil.getSignInfo(time, uname);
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
						// Cancellation reports an empty token string rather than null.
						listener.onGotSmsVerify("");
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}
				}, url);
	}

	/**
	 * Encodes one query value as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c". String.valueOf
	 * turns a null argument into the text "null" before encoding, and if encoding throws, the
	 * unencoded text is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Returns false when nothing is stored, either because no request was started or because its
	 * callback already cleared the field. Otherwise it returns the result of cancel(true) on the
	 * stored task.
	 */
	public boolean doCancel() {
		if (sSdkHttpTask != null) {
			return sSdkHttpTask.cancel(true);
		}
		return false;
	}
}
