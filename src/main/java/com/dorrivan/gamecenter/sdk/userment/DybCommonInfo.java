/*
 * Holds one shared set of session values, such as app id and key, device id, channels, platform
 * and pay-way codes, that the request tasks read when building their URLs. Setters store values
 * and getters return them unchanged, except getTime, which reads the clock.
 */
package com.dorrivan.gamecenter.sdk.userment;

 /**
 * 提供用户服务的公共数据放置的类
 * 
 */
public class DybCommonInfo {
	
	//dyb 给定的 app_id
	//设备 id
	//渠道
	//子渠道
	//seconds, 从1970年1月1日开始， 每次计算的秒数
	
	
	
	private static DybCommonInfo single = null ;
	
	private String app_id ;
	private String device_id ;
	private String channel ;
	private String sub_channel ;
	private int time ;
	private int platform;
	private int pay_way_wx_pay ;
	private int pay_way_ali_pay;
	
	
	private String app_key ;
	private int pay_way ;
	private String wx_pay_app_id;

	
	private DybCommonInfo() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so values
	 * set at startup are seen by every task that reads them; the private constructor prevents
	 * other copies.
	 */
	public static DybCommonInfo getCommonInfo() {
		if (null == single)
		{
			single = new DybCommonInfo();
		}
		return single;
	}
	
	
	
	public String getAppId() {
		return app_id;
	}
	
	public void setAppId(String app_id) {
		this.app_id = app_id;
	}
	
	public String getAppKey() {
		return app_key;
	}
	
	public void setAppKey(String app_key) {
		this.app_key = app_key;
	}
	
	
	public String getDeviceId() {
		return device_id;
	}
	
	public void setDeviceId(String device_id) {
		this.device_id = device_id;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	
	public String getSubChannel() {
		return sub_channel;
	}
	
	public void setSubChannel(String sub_channel) {
		this.sub_channel = sub_channel;
	}
	
	
	public int getTime() {
		// Recomputes whole seconds since the epoch on every call and overwrites the field, so
		// setTime never changes what this returns; e.g. 1,700,000,000,999 ms gives 1700000000.
		time = (int) (System.currentTimeMillis()/1000);
		return time;
	}
	
	public void setTime(int time)
	{
		this.time = time;
	}
	
	
	public int getPay_way() {
		
		return pay_way;
	}
	
	public void setPay_way(int pay_way) {
		
		this.pay_way = pay_way;
	}
	
	
	public int getPlatform() {
		return platform;
	}
	
	public void setPlatform(int app_platform) {
		
		this.platform = app_platform;
	}
	
	
	public int getPay_way_wx_pay() {
		return pay_way_wx_pay;
	}
	
	public void setPay_way_wx_pay(int pay_way_wx_pay) {
		
		this.pay_way_wx_pay = pay_way_wx_pay;
	}
	
	
	public int getPay_way_ali_pay() {
		return pay_way_ali_pay;
	}
	
	public void setPay_way_ali_pay(int pay_way_ali_pay) {
		
		this.pay_way_ali_pay = pay_way_ali_pay;
	}

	public String getWx_pay_app_id() {
		return wx_pay_app_id;
	}

	public void setWx_pay_app_id(String wx_pay_app_id) {
		this.wx_pay_app_id = wx_pay_app_id;
	}
}
