/*
 * Single callback that receives the user parsed from a login response.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;

interface DybUserTipInfoListener {
	public void onGotUserInfo(DybUserInfo userInfo);
}
