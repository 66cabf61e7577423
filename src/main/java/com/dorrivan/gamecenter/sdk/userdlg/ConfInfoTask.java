/*
 * Requests three ad configuration fields over HTTP GET and passes them to a ConfInfoListener.
 * doGetConfInfo appends app id, time, channel and a sign to the caller's URL and starts the
 * request through SdkHttpTask. It keeps the returned handle in sSdkHttpTask so doCancel can reach
 * it, and every callback path sets that field back to null.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ConfInfoTask {
	/**
	 * Holds the request in flight. It is passed back into doGet on each new call and cleared once
	 * a response or cancellation arrives.
	 */
	private SdkHttpTask sSdkHttpTask;

	public static ConfInfoTask newInstance() {
		return new ConfInfoTask();
	}

	public void doGetConfInfo(Context context, String url,
			final ConfInfoListener listener) {
		String appId = DybCommonInfo.getCommonInfo().getAppId();
		String time = "" + DybCommonInfo.getCommonInfo().getTime();
		String channel = DybCommonInfo.getCommonInfo().getChannel();
		// The base URL must already end in its query separator, since parameters are appended
		// directly, e.g. "path?" becomes "path?app_id=...". The sign covers only time and channel.
		url = url + "app_id=" + appId + "&time=" + time + "&channel=" + channel
				+ "&sign=" + SdkUtil.getSignInfo(time, channel);
		SdkUtil.log("UserExitGameDlg", "url = " + url);
		sSdkHttpTask = SdkHttpTask.doGet(context, sSdkHttpTask,
				new SdkHttpListener() {
					@Override

					public void onResponse(String response) {
						try {
							// An unsuccessful response and a missing data field both fall through
							// to the single callback with three nulls below, because getString
							// throws JSONException when its key is absent.
							if (ParseUtil.isResponseSuccend(response)) {
								JSONObject jsonObject = new JSONObject(response)
										.getJSONObject("data");
								String ad_bbs = jsonObject.getString("ad_bbs");
								String ad_img = jsonObject.getString("ad_img");
								String ad_link = jsonObject
										.getString("ad_link");
								// The response is logged only after all three fields have parsed.
								SdkUtil.log("UserExitGameDlg", "onResponse = "
										+ response);
								listener.onConfInfoBack(ad_bbs, ad_img, ad_link);
								sSdkHttpTask = null;
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onConfInfoBack(null, null, null);
						sSdkHttpTask = null;
					}

					@Override
					public void onCancelled() {
						sSdkHttpTask = null;
					}

					@Override
					public boolean onCheckResponse(String response) {
						return ParseUtil.isResponseFormal(response);
					}
				}, url);
	}

	public boolean doCancel() {
		if (sSdkHttpTask != null) {
			return sSdkHttpTask.cancel(true);
		}
		return false;
	}
}
