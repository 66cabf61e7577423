/*
 * Plain holder for a guest account's name, password and tip index.
 */
package com.dorrivan.gamecenter.sdk.utils;

/**
 * 游客账号信息
 */
class GuestInfo {
	String guestName;
	String guestPwd;
	int tipIndex;
}
