/*
 * Callback pair the user dialog tasks report through: one for verify tokens, one for a parsed
 * user.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;

interface DybUserInfoListener {
	public void onGotSmsVerify(String verify);

	public void onGotUserInfo(DybUserInfo userInfo);
}
