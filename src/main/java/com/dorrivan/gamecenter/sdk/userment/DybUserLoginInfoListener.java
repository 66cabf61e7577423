package com.dorrivan.gamecenter.sdk.userment;

/**
 * 监听 用户登录 信息 关键参数 
 * 
 */
public interface DybUserLoginInfoListener {

	public void onGotUserInfo(DybUserInfo userInfo) ;
	
}
