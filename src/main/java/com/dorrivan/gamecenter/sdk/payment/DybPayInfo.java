/*
 * Holds the fields of one order request and turns them into the two strings an order request
 * needs. getPayInfoSign joins the values that get signed in a fixed order, and getPayInfoUrl
 * renders them as query parameters. Being Serializable lets the object travel as an Intent extra,
 * as DybPayInstance does. trans_id and app_id are neither signed nor sent by these methods.
 * parsePayInfoJson only checks the response's success verdict and fills no fields.
 */
package com.dorrivan.gamecenter.sdk.payment;

import com.dorrivan.gamecenter.sdk.utils.ParseUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DybPayInfo implements Serializable{
	
	private String name;//登陆时候生成的uname，如果是新用户可不填
	private String pay_way;//支付方式
	private int waresid;//道具ID,商品ID
	/**
	 * For example, 600 is 6 yuan.
	 */
	private int order_rmb;//单位是分
	private String game_order_id;//游戏订单ID，用来关联游戏服务器的支付订单
	private int game_create_time;//游戏服务器下单时间
	private String game_callback_info;//游戏服务器给回调callback_info，用来通知服务器发货
	private String game_notify;//游戏通知
	private String server_id;//空区服id,渠道无空区id,游戏请不要上传
	private String device_id;//设备id
	private String channel;//渠道
	private String sub_channel;//子渠道
	
	private String trans_id;//订单号
	private String app_id;//应用ID
	
	/**
	 * Returns ParseUtil's success verdict for the response, and no field is set from the JSON.
	 */
	public boolean parsePayInfoJson(final String s)	{
		if(ParseUtil.isPayResponseSuccend(s)) {
			return true;
		}
		return false;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPayWay() {
		return pay_way;
	}
	public void setPayWay(String pay_way) {
		this.pay_way = pay_way;
	}
	public int getWaresId() {
		return waresid;
	}
	public void setWaresId(int waresid) {
		this.waresid = waresid;
	}
	public int getOrderRMB() {
		return order_rmb;
	}
	public void setOrderRMB(int order_rmb) {
		this.order_rmb = order_rmb;
	}
	public String getGameOrderID() {
		return game_order_id;
	}
	public void setGameOrderID(String game_order_id) {
		this.game_order_id = game_order_id;
	}
	public int getGameCreateTime() {
		return game_create_time;
	}
	public void setGameCreateTime(int game_create_time) {
		this.game_create_time = game_create_time;
	}
	public String getGameCallbackInfo() {
		return game_callback_info;
	}
	public void setGameCallbackInfo(String game_callback_info) {
		this.game_callback_info = game_callback_info;
	}
	/**
	 * Values are joined with no separator, and a null field adds the text "null". The string uses
	 * raw values, while getPayInfoUrl encodes some of them, so an order id "a b" is signed as "a
	 * b" but sent as "a+b".
	 */
	public String getPayInfoSign()	{
		return name + pay_way + waresid + order_rmb + game_order_id + game_create_time + game_notify + game_callback_info + server_id + device_id + channel + sub_channel;
	}
	public String getPayInfoUrl()	{
		// The name field is sent under the key "uname". The game's values are URL-encoded, and
		// unset fields are sent as the text "null".
		return "&uname=" + encodeParam(name) + "&pay_way=" + pay_way +
				"&waresid=" + waresid + "&order_rmb=" + order_rmb + 
				"&game_order_id=" + encodeParam(game_order_id) +
				"&game_create_time=" + game_create_time +
				"&game_notify=" + encodeParam(game_notify) +
				"&game_callback_info=" + encodeParam(game_callback_info) + 
				"&server_id=" + encodeParam(server_id) + 
				"&device_id=" + device_id +
				"&channel=" + channel + "&sub_channel=" + sub_channel;
	}
	public void setTransId(String trans_id) {
		this.trans_id = trans_id;
	}
	public String getTransId() {
		return trans_id;
	}
	public void setAppId(String app_id) {
		this.app_id = app_id;
	}
	public String getAppId() {
		return app_id;
	}
	public String getGame_notify() {
		return game_notify;
	}
	public void setGame_notify(String game_notify) {
		this.game_notify = game_notify;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getSub_channel() {
		return sub_channel;
	}
	public void setSub_channel(String sub_channel) {
		this.sub_channel = sub_channel;
	}

	/**
	 * String.valueOf turns null into "null" before encoding. For example, "a&b" becomes "a%26b"
	 * and a space becomes "+". UTF-8 is a charset every Java platform must support, so the
	 * fallback to the unencoded text is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
}
