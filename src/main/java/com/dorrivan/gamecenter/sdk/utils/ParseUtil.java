/*
 * Turns raw server response strings into pass/fail answers for the SDK's request, payment and
 * pay-way checks. It keeps the last failure text and code in static fields, which callers read
 * afterwards through getResponseError and getResponseCode. init must run before isResponseSuccend
 * or isPayResponseSuccend, because they look up the tables it fills. init in turn needs
 * ResourceUtil.init to have run, since it resolves each string resource id by name. Messages
 * become text only at check time, through the activity held by DybSdkMatrix, and are shown with
 * SdkUtil.tip.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {
	private static final String TAG = "ParseUtil";
	public static final int PAY_WAY_IAP_PAY = 1;
	public static final int PAY_WAY_OTHER_PAY = 2;
	/**
	 * Last failure message; each failing check overwrites it, and isResponseSuccend leaves its old
	 * value when a response is empty or not JSON.
	 */
	private static String errorTip = "";
	/**
	 * Last server error code from a pay check; it is reset to 0 when the pay response is empty or
	 * not JSON.
	 */
	private static int errorIndex = 0;
	/**
	 * Server "info" codes from general requests, mapped to string resource ids; null until init
	 * runs.
	 */
	private static LinkedHashMap<String, Integer> errorTipMap;
	/**
	 * The same kind of mapping for payment responses; several codes share a resource with
	 * errorTipMap.
	 */
	private static LinkedHashMap<String, Integer> payErrorMap;

	/**
	 * Stores resource ids rather than text; each id comes from ResourceUtil.getstring, which
	 * yields 0 for a name the package lacks.
	 */
	public static void init() {
		errorTipMap = new LinkedHashMap<String, Integer>();
		errorTipMap.put("ARGS_ERROR", ResourceUtil.getstring("dyb_web_args_error"));
		errorTipMap.put("TIME_EXPIRE_ERROR", ResourceUtil.getstring("dyb_web_time_expire_error"));
		errorTipMap.put("APP_ID_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_app_id_args_format_error"));
		errorTipMap.put("MOBILE_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_mobleformat_error"));
		errorTipMap.put("MOBILE_EXITS", ResourceUtil.getstring("dyb_web_mobile_exits"));
		errorTipMap.put("SIGN_ERROR", ResourceUtil.getstring("dyb_web_sign_error"));
		errorTipMap.put("SAVE_REDIS_LOGIN_TOKEN_ERROR",
				ResourceUtil.getstring("dyb_web_save_redis_login_token_error"));
		errorTipMap.put("TOKEN_ERROR", ResourceUtil.getstring("dyb_web_token_error"));
		errorTipMap.put("VERIFY_CODE_ERROR", ResourceUtil.getstring("dyb_web_verify_code_error"));
		errorTipMap.put("USER_NOT_EXISTS", ResourceUtil.getstring("dyb_web_user_not_exists"));
		errorTipMap.put("USER_PASS_ERROR", ResourceUtil.getstring("dyb_web_user_pass_error"));
		errorTipMap.put("USER_FENGJIN_ERROR", ResourceUtil.getstring("dyb_web_user_fengjin_error"));
		errorTipMap.put("EXCEPTION_ERROR", ResourceUtil.getstring("dyb_web_exception_error"));
		errorTipMap.put("UNAME_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_userform_error"));
		errorTipMap.put("APP_ID_ERROR", ResourceUtil.getstring("dyb_web_app_id_error"));
		errorTipMap.put("APP_ID_NOT_ENABLE", ResourceUtil.getstring("dyb_web_app_id_not_enable"));
		errorTipMap.put("CHANNEL_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_channel_args_format_error"));
		errorTipMap.put("SUB_CHANNEL_ARGS_FORMAT_ERROR",
				ResourceUtil.getstring("dyb_web_sub_channel_args_format_error"));
		errorTipMap.put("CODE_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_code_args_format_error"));
		errorTipMap.put("PWD_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_pwd_args_format_error"));
		errorTipMap.put("UNAME_NOT_BIND_MOBILE", ResourceUtil.getstring("dyb_web_user_not_bind_mobile"));
		errorTipMap.put("USER_EXISTS", ResourceUtil.getstring("dyb_web_user_already_exist"));

		payErrorMap = new LinkedHashMap<String, Integer>();
		payErrorMap.put("TIME_EXPIRE_ERROR", ResourceUtil.getstring("dyb_web_time_expire_error"));
		payErrorMap.put("ORDER_RMB_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_order_rmb_args_format_error"));
		payErrorMap.put("GAME_ORDER_ID_ARGS_FORMAT_ERROR",
				ResourceUtil.getstring("dyb_web_game_order_id_args_format_error"));
		payErrorMap.put("CHANNEL_ARGS_FORMAT_ERROR", ResourceUtil.getstring("dyb_web_channel_args_format_error"));
		payErrorMap.put("SUB_CHANNEL_ARGS_FORMAT_ERROR",
				ResourceUtil.getstring("dyb_web_sub_channel_args_format_error"));
		payErrorMap.put("APP_ID_ERROR", ResourceUtil.getstring("dyb_web_app_id_error"));
		payErrorMap.put("APP_ID_NOT_ENABLE", ResourceUtil.getstring("dyb_web_app_id_not_enable"));
		payErrorMap.put("SIGN_ERROR", ResourceUtil.getstring("dyb_web_sign_error"));
		payErrorMap.put("PAY_WAY_ID_ERROR", ResourceUtil.getstring("dyb_web_pay_way_id_error"));
		payErrorMap.put("PAY_WAY_NOT_ENABLE", ResourceUtil.getstring("dyb_web_pay_way_not_enable"));
		payErrorMap.put("PAY_WAY_CONFIG_ERROR", ResourceUtil.getstring("dyb_web_pay_way_config_error"));
		payErrorMap.put("USER_NOT_EXISTS", ResourceUtil.getstring("dyb_web_user_not_exists"));
		payErrorMap.put("USER_FENGJIN_ERROR", ResourceUtil.getstring("dyb_web_user_fengjin_error"));
		payErrorMap.put("GAME_ORDER_ORDER_ALREADY", ResourceUtil.getstring("dyb_web_game_order_order_already"));
		payErrorMap.put("PRODUCT_SDK_ORDER_ERROR", ResourceUtil.getstring("dyb_web_product_sdk_order_error"));
		payErrorMap.put("PAY_WAY_CLOSE", ResourceUtil.getstring("dyb_web_pay_way_close"));
		payErrorMap.put("EXCEPTION_ERROR", ResourceUtil.getstring("dyb_web_exception_error"));
	}

	/**
	 * True only when the whole string parses as a JSON object; null and any parse failure give
	 * false, and no tip is shown.
	 */
	public static boolean isResponseFormal(String aResponse) {
		if (null == aResponse) {
			return false;
		}

		boolean result = true;
		try {
			new JSONObject(aResponse);
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * A missing or non-numeric "status" reads as 0 through optInt and so counts as failure; any
	 * other number is success. For {"status":0,"info":"SIGN_ERROR"}, errorTip becomes the
	 * localized sign-error text, while an unmapped code such as "FOO" leaves the fixed prefix
	 * followed by "FOO". This failure path shows no tip.
	 */
	public static boolean isResponseSuccend(String aResponse) {
		if (!TextUtils.isEmpty(aResponse)) {
			try {
				JSONObject jsonRes = new JSONObject(aResponse);
				int status = jsonRes.optInt("status", 0);
				if (status == 0) {
					String errorInfo = jsonRes.optString("info");
					errorTip = "请求未知错误" + errorInfo;
					if (errorTipMap.get(errorInfo) != null) {
						errorTip = DybSdkMatrix.getActivty().getString(errorTipMap.get(errorInfo));
					}
					return false;
				} else {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached only for empty input or a JSONException; it shows the generic request-failure
		// tip and leaves errorTip as it was.
		SdkUtil.tip(DybSdkMatrix.getActivty(),
				DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
		return false;
	}

	/**
	 * Works like isResponseSuccend but uses the payment table, shows a tip on every failure path
	 * and also records errorIndex.
	 */
	public static boolean isPayResponseSuccend(String aResponse) {
		if (!TextUtils.isEmpty(aResponse)) {
			try {
				JSONObject jsonRes = new JSONObject(aResponse);
				int status = jsonRes.optInt("status", 0);
				if (status == 0) {
					String errorInfo = jsonRes.optString("info");
					errorTip = "请求未知错误" + errorInfo;
					if (payErrorMap.get(errorInfo) != null) {
						errorTip = DybSdkMatrix.getActivty().getString(payErrorMap.get(errorInfo));
					}
					// For PAY_WAY_CLOSE, a non-empty "close_reason" from the server replaces the
					// table text.
					if (errorInfo.equals("PAY_WAY_CLOSE")) {
						if (jsonRes.optString("close_reason") != null && !jsonRes.optString("close_reason").equals("")) {
							errorTip = jsonRes.optString("close_reason");
						}
					}
					// Read from the "errocode" key; optInt gives 0 when it is missing or not a
					// number.
					errorIndex = jsonRes.optInt("errocode");
					SdkUtil.tip(DybSdkMatrix.getActivty(), errorTip);
					SdkUtil.log("ParseUtil", "errorIndex is " + errorIndex + "|errorTip is " + errorTip);
					return false;
				} else {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		errorIndex = 0;
		SdkUtil.tip(DybSdkMatrix.getActivty(),
				DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
		return false;
	}

	/**
	 * Only an "info" of exactly "SUCCESS" passes. SIGN_ERROR also sets errorTip and shows the raw
	 * code as a tip. Any other value, empty input or bad JSON fails silently.
	 */
	public static boolean isCheckPayWayResponseSucced(String aResponse) {
		SdkUtil.log(TAG, aResponse);
		if (!TextUtils.isEmpty(aResponse)) {
			try {
				JSONObject jsonRes = new JSONObject(aResponse);
				String status = jsonRes.optString("info");
				if (TextUtils.equals(status, "SIGN_ERROR")) {
					errorTip = "未知错误:" + status;
					SdkUtil.tip(DybSdkMatrix.getActivty(), status);
					return false;
				} else if (TextUtils.equals(status, "SUCCESS")) {
					return true;
				} else {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns the integer "payway" field, or 0 when it is missing or not an integer, or when the
	 * text is not JSON; 0 matches neither PAY_WAY_IAP_PAY nor PAY_WAY_OTHER_PAY.
	 */
	public static int parseCheckPayWayResponse(String aResponse) {
		int payway = 0;
		try {
			JSONObject jsonRes = new JSONObject(aResponse);
			payway = jsonRes.getInt("payway");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return payway;
	}

	/**
	 * 获取错误返回的信息
	 */
	public static String getResponseError() {
		return errorTip;
	}

	/**
	 * 获取错误返回的码值
	 */
	public static int getResponseCode() {
		return errorIndex;
	}
}
