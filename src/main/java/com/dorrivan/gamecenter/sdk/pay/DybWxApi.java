/*
 * Holds one process-wide WeChat API handle behind a lazily created singleton; getIwxapi returns
 * null until createWxApi has run.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class DybWxApi {
	private static IWXAPI iwxapi;
	private static DybWxApi dybWxApi;
	
	public static DybWxApi getInstance(){
		if(dybWxApi == null){
			dybWxApi = new DybWxApi();
		}
		return dybWxApi;
	}
	
	public void createWxApi(Activity activity, String payId){
		// Created and registered only once, with the first payId; later payIds are ignored.
		if(iwxapi == null){
			iwxapi = WXAPIFactory.createWXAPI(activity, payId, true);
			iwxapi.registerApp(payId);
		}
	}
	
	public IWXAPI getIwxapi() {
		return iwxapi;
	}
}
