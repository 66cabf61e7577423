/*
 * Holds the channel and sub-channel for a pay-way query and builds its sign string and URL
 * parameters from them; ParseUtil judges the response.
 */
package com.dorrivan.gamecenter.sdk.payment;

import com.dorrivan.gamecenter.sdk.utils.ParseUtil;

/**
 * 查询渠道支付方式的请求参数
 */
public class DybCheckPayWayInfo {
	
	private String channel;//渠道
	private String sub_channel;//子渠道
	
	public boolean parseCheckPayWayInfoJson(final String s)	{
		return ParseUtil.isCheckPayWayResponseSucced(s);
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setSubChannel(String sub_channel) {
		this.sub_channel = sub_channel;
	}
	public String getSignInfo()	{
		// The values are joined with no separator: channel a and sub-channel b give ab. A field
		// that was never set appears as null.
		return channel + sub_channel;
	}
	public String getSignInfoUrl()	{
		return "&channel=" + channel + "&sub_channel=" + sub_channel;
	}
}
