/*
 * Receives the bbs link, image URL and ad link.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

interface ConfInfoListener {
	public void onConfInfoBack(String bbsUrl, String imgUrl, String adLink);
}
