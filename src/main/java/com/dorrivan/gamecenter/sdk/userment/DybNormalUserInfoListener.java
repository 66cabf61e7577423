/*
 * Callback that receives the account parsed from a reply, possibly null.
 */
package com.dorrivan.gamecenter.sdk.userment;

/**
 * 监听 用户注册信息关键参数 
 * 
 */
public interface DybNormalUserInfoListener {
	
	public void onGotUserInfo(DybUserInfo userInfo) ;

}
