/*
 * Runs the payment step for three channels: the FenteNix SDK through startPay, WeChat through
 * startWxPay and Alipay through startAliPay. Each takes the server's JSON reply for an order,
 * pulls out the fields that channel needs and passes them to its library. Results reach the game
 * through the shared static _listener. The FenteNix callback and the Alipay thread call it
 * directly, and sendSuccessListenner and sendFailedListenner let other classes report to it.
 * startPay stores the Activity and the public key that the FenteNix callback reads, so it must run
 * before that callback fires.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.pay.channel.alipay.PayResult;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.FenteNixOrderUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DybPayUtils {

	private static Activity _activity;
	private static int _screenType = -1;
	private static String _platpkey;
	protected static DybSdkPayListener _listener;

	/**
	 * Maps FenteNix result codes onto the listener. Code 0 counts as success only if the signature
	 * checks against the key from the last startPay, and 4 means the order was placed (onPay). Any
	 * other code is reported as code + 10000, so 3 becomes 10003, and a rejected signature becomes
	 * 10000.
	 */
	private static IPayResultCallback iPayResultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			switch (resultCode) {
			case 0: // 支付成功，需校验签名
				if (FenteNixOrderUtils.checkPayResult(signvalue, _platpkey)) {
					Toast.makeText(_activity,
							"支付成功",
							Toast.LENGTH_LONG).show();
					_listener.onSuccess();
				} else {
					_listener.onFailed(resultCode + 10000, resultInfo);
				}
				break;
			case 4: // 已下单
				Toast.makeText(
						_activity,
						"成功下单",
						Toast.LENGTH_LONG).show();
				_listener.onPay();
				break;
			default:
				_listener.onFailed(resultCode + 10000, resultInfo);
				break;
			}
		}
	};

	protected static void init(Activity activity, String appId) {
		
		// _screenType doubles as the run-once flag: it is -1 until the first call, so
		// FenteNix.init runs once and appIds from later calls are ignored.
		if (_screenType != -1) {
			return;
		}

		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString with a default needs API 12, so older devices skip the meta-data
			// and use 1. Otherwise only the exact value PORTRAIT gives 1, and anything else,
			// including a missing key, gives 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				if (appInfo.metaData.getString("DYB_SDK_FENTENIX_SCREEN", "").compareTo("PORTRAIT") == 0) {
					_screenType = 1;
				} else {
					_screenType = 0;
				}
			} else {
				_screenType = 1;
			}
			// Uses _activity, which startPay assigns just before calling init.
			FenteNix.init(_activity, _screenType, appId);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	protected static void startPay(Activity activity, String payParamJson) {
		try {
			JSONObject jsonObject = new JSONObject(payParamJson);
			// optString yields an empty string for a missing key, so a reply without these fields
			// still builds a request.
			String transid = jsonObject.optString("trans_id");
			String appId = jsonObject.optString("app_id");
			_platpkey = jsonObject.optString("platpkey");
			_activity = activity;
			init(activity, appId);

			// For example, trans_id T1 and app_id A1 give transid=T1&appid=A1.
			String transdata = "transid=" + transid + "&appid=" + appId;

			FenteNix.startPay(activity, transdata, iPayResultCallback);

		} catch (JSONException e) {
			// Malformed JSON is only logged; the listener is not called.
			e.printStackTrace();
		}
	}
	
	public static void startWxPay(final Activity activity, String resultString, String payId){
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			// ext is a query string of WeChat pay fields. For ext appid=a&package=p the map
			// becomes appid to a and package to Sign=WXPay, because the package value is always
			// replaced.
			String paramString = jsonObject.getString("ext");
			String[] params = paramString.split("&");
			Map<String, String> map = new HashMap<String, String>();
			for(String str : params){
				String[] temp = str.split("=");
				if(TextUtils.equals(temp[0], "package")){
					temp[1] = "Sign=WXPay";
				}
				map.put(temp[0], temp[1]);
			}
			
			Log.d("startWxPay", "map:" + map.toString());
			DybWxApi instance = DybWxApi.getInstance();
			// The WeChat API object is built from payId only on first use; later payIds have no
			// effect.
			instance.createWxApi(activity, payId);
			PayReq req = new PayReq();
			req.appId = map.get("appid");
			req.partnerId = map.get("partnerid");
			req.prepayId = map.get("prepayid");
			req.packageValue = map.get("package");
			req.nonceStr = map.get("noncestr");
			req.timeStamp = map.get("timestamp");
			req.sign = map.get("sign");
			instance.getIwxapi().sendReq(req);
		} catch (JSONException e) {
			// A reply that is not JSON or has no ext field is reported as onFailed(-1, "").
			e.printStackTrace();
			_listener.onFailed(-1, "");
		}
	}
	
	public static void startAliPay(final Activity activity, String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			final String transString = jsonObject.getString("trans_id");
			// payV2 blocks, so it runs on a new thread. That thread prepares its own Looper, posts
			// the result to a Handler bound to it and loops until handleMessage quits, so the
			// listener and activity.finish() run on this background thread rather than the main
			// thread.
			Runnable payRunnable = new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					PayTask task = new PayTask(activity);
					Map<String, String> result = task.payV2(transString, true);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					final Handler handler = new Handler(){
						public void handleMessage(Message msg) {
							PayResult payResult = new PayResult( (Map<String, String>) msg.obj );
							Log.d("startAliPay", "payResult:"+payResult.toString());
							String resultStatus = payResult.getResultStatus();
							// Status 9000 is reported as success and 6001 as cancellation with
							// code 6001; any other status is reported as code 101. The activity is
							// finished in every branch.
							if(TextUtils.equals(resultStatus, "9000")){
								Log.d("DybPayUtils", "支付宝支付成功");
								_listener.onSuccess();
								activity.finish();
							}else if(TextUtils.equals(resultStatus, "6001")){
								Log.d("DybPayUtils", "支付宝支付取消");
								_listener.onFailed(6001, "支付宝支付取消");
								activity.finish();
							}else{
								Log.d("DybPayUtils", "支付宝支付失败");
								_listener.onFailed(101, "支付宝支付失败");
								activity.finish();
							}
							// The result is handled: the pay thread's loop ends.
							Looper.myLooper().quit();
						};
					};
					handler.sendMessage(msg);
					Looper.loop();
				}
			};
			Thread t = new Thread(payRunnable);
			t.start();
		} catch (JSONException e) {
			e.printStackTrace();
			// Without a readable trans_id no thread starts; failure is reported at once and the
			// activity is finished.
			_listener.onFailed(101, "支付宝支付失败");
			activity.finish();
		}
	}

	/**
	 * Lets other classes report a result to the listener that the channels above use.
	 */
	public static void sendSuccessListenner() {
		_listener.onSuccess();
	}
	
	public static void sendFailedListenner(int code, String msg) {
		_listener.onFailed(code, msg);
	}
	
	protected static String getPayWay(){
		return "2";
	}
}
