/*
 * Pads names and passwords under six characters with "123456" and trims long ones, then forces
 * names to start with a letter.
 */
package com.dorrivan.gamecenter.sdk.utils;

public class LoginDataUtil {
	
	//调整部分 params 
	public static String formatUserName(String uname) {
		if (uname.length() < 6) { //不足时补充
			uname += "123456";
		}
		if (uname.length() > 20) { //超出时截取
			// Keeps 19 characters, one under the limit checked above.
			uname = uname.substring(0, 19);		
		}
		if (!Character.isLetter(uname.charAt(0))) { //必须以字母开头
			char[] ch = uname.toCharArray();
			ch[0] = 'a';
			uname = String.valueOf(ch);
		}
		return uname;
	}
	
	public static String formatPwd(String upwd) {
		if (upwd.length() < 6) { //不足时补充
			upwd += "123456";
		}
		
		if (upwd.length() > 32) { //超出时截取
			upwd = upwd.substring(0, 32);		
		}
		return upwd;
	}

}
