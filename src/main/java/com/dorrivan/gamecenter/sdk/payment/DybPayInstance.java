/*
 * Runs one payment. It builds a DybPayInfo from the game's arguments plus device and channel data
 * from DybCommonInfo, and shows a cancellable progress dialog. It then asks the server which pay
 * way applies. Depending on the answer, it requests the order and calls startPay, or hands
 * everything to the given PayEntryActivity subclass. The result callback is stored in the
 * inherited static _listener, so a second execute call replaces the callback for any payment still
 * in progress. Cancelling the dialog cancels both tasks, and each task's cancel path ends in a
 * failure report.
 */
package com.dorrivan.gamecenter.sdk.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.DybPayUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.wxapi.PayEntryActivity;

public class DybPayInstance extends DybPayUtils	{
	
	
	/**
	 * rmb is in fen, as stored by setOrderRMB, and wares_name and gameName are used only when the
	 * other-pay branch starts the activity.
	 */
	public static void execute(final String gameName, final int waresId, final String wares_name, final int rmb, String gameOrderId, 
			String name, int gameCreateTime, String gameCallbackInfo, String gameNotify, String server_id, DybSdkPayListener listener, final Class<? extends PayEntryActivity> payEntryActivity)	{
		
		final DybPayInfo payInfo = new DybPayInfo();
		payInfo.setName(name);
		payInfo.setWaresId(waresId);
		payInfo.setOrderRMB(rmb);
		payInfo.setGameOrderID(gameOrderId);
		payInfo.setGameCreateTime(gameCreateTime);
		payInfo.setGameCallbackInfo(gameCallbackInfo);
		payInfo.setGame_notify(gameNotify);
		payInfo.setServer_id(server_id);
		payInfo.setDevice_id(DybCommonInfo.getCommonInfo().getDeviceId());
		payInfo.setChannel(DybCommonInfo.getCommonInfo().getChannel());
		payInfo.setSub_channel(DybCommonInfo.getCommonInfo().getSubChannel());
		
		//设置回调
		_listener = listener;
		
		//去获取订单
		final DybPayInfoTask infoTask = DybPayInfoTask.newInstance();
		//查询当前渠道的支付方式
		final DybCheckPayWayInfo checkPayWayInfo = new DybCheckPayWayInfo();
		checkPayWayInfo.setChannel(DybCommonInfo.getCommonInfo().getChannel());
		checkPayWayInfo.setSubChannel(DybCommonInfo.getCommonInfo().getSubChannel());
		final DybCheckPayWayTask checkPayWayTask = DybCheckPayWayTask.newInstance();
		// The cancel listener cancels both tasks, and a task that has already finished just
		// returns false from doCancel.
		final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_pay_order_title"), 
				ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(infoTask != null)	{
							infoTask.doCancel();
						}
						if(checkPayWayTask != null)	{
							checkPayWayTask.doCancel();
						}
					}
				});
		
		// The check starts only after the dialog exists, so the dialog can dismiss itself in every
		// outcome below. The order request starts only after the check succeeds.
		checkPayWayTask.doGetCheckPayWay(DybSdkMatrix.getActivty(), SdkUtil.checkPayWayWeb, checkPayWayInfo, new DybSdkCheckPayWayListener() {
			
			@Override
			public void onSuccess(String jsonplaintext) {
				//获取回调响应结果
				int result = ParseUtil.parseCheckPayWayResponse(jsonplaintext);
				// 1 requests the order here. 2 opens payEntryActivity. Any other result closes the
				// dialog and fails the payment.
				switch(result)	{
				case ParseUtil.PAY_WAY_IAP_PAY:
					//获取订单信息
					payInfo.setPayWay(String.valueOf(DybCommonInfo.getCommonInfo().getPay_way()));
					SdkUtil.log("DybPayInstance", "使用爱贝支付方式");
					// The dialog stays up across both requests and is dismissed only in this
					// request's callbacks.
					infoTask.doGetGoodOrder(DybSdkMatrix.getActivty(), SdkUtil.sdkOrdersWeb, payInfo, new DybSdkGoodOrderListener() {
						
						@Override
						public void onSuccess(String jsonplaintext) {
							ProgressUtil.dismiss(progress);
							startPay(DybSdkMatrix.getActivty(), jsonplaintext);
						}
						
						@Override
						public void onFailed() {
							ProgressUtil.dismiss(progress);
							// The error code and message are read from ParseUtil, not taken from
							// this callback.
							_listener.onFailed(ParseUtil.getResponseCode(), ParseUtil.getResponseError());
						}
					});
					break;
				case ParseUtil.PAY_WAY_OTHER_PAY:
					SdkUtil.log("DybPayInstance", "使用其他支付方式");
					// payInfo and infoTask go in as Serializable extras, and the activity receives
					// the unsent order request.
					Intent intent = new Intent(DybSdkMatrix.getActivty(), payEntryActivity);
					intent.putExtra("flag", true);
					intent.putExtra("payInfo", payInfo);
					intent.putExtra("infoTask", infoTask);
					intent.putExtra("waresName", wares_name);
					intent.putExtra("rmb", rmb);
					intent.putExtra("gameName", gameName);
					DybSdkMatrix.getActivty().startActivity(intent);
					// Dismissed only after the activity has been started.
					ProgressUtil.dismiss(progress);
					break;
				default:
					ProgressUtil.dismiss(progress);
					// The failure is reported using the code and message that ParseUtil holds.
					_listener.onFailed(ParseUtil.getResponseCode(), ParseUtil.getResponseError());
					break;
				}
			}
			
			@Override
			public void onFailed() {
				// This path also runs when the user cancels the dialog during the check. The check
				// task's onCancelled calls onFailed, which reports the failure here.
				_listener.onFailed(ParseUtil.getResponseCode(), ParseUtil.getResponseError());
				ProgressUtil.dismiss(progress);
			}
		});
	}
}
