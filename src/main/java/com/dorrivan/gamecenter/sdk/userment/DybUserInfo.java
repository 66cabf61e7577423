/*
 * Holds one account's id, name, password, type and tokens, and builds it from a server JSON reply.
 * Both parsers first run ParseUtil.isResponseSuccend and return null when it fails or a required
 * key is missing; parseUserInfoJson needs id and tokens and copies name and pwd only when present.
 */
package com.dorrivan.gamecenter.sdk.userment;

import com.dorrivan.gamecenter.sdk.utils.ParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放一些 账号、用户的具体信息
 * 
 * 
 */
public class DybUserInfo {
	
	private long id ;
	private String name;                // 用户名
	private int user_type;
	private String pwd ;
	
	
	private String tokens ; 
	
	
	/**
	 * Returns the verify_tokens string, or null when the reply fails the success check or lacks
	 * that key.
	 */
	public static String parseVerifyJson(String jsonData) {
		String verifyTokens = null;  
		if (ParseUtil.isResponseSuccend(jsonData)) {
            try {
            	JSONObject jObject = new JSONObject(jsonData);
            	verifyTokens = jObject.getString("verify_tokens");
                
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		} 
		return verifyTokens;
	}
	
	
	public static DybUserInfo parseUserInfoJson(String jsonData) {
		
		DybUserInfo userInfo = null;  

		if (ParseUtil.isResponseSuccend(jsonData)) {

			try {
				JSONObject jObject_result = new JSONObject(jsonData);
				// getLong and getString throw on a missing key, so the catch leaves userInfo null;
				// the object is created only after both reads succeed.
				long id  = jObject_result.getLong("id");
				String tokens = jObject_result.getString("tokens");
				
				userInfo = new DybUserInfo();
				userInfo.setId(id);
				userInfo.setTokens(tokens);
				
				if (jObject_result.has("name")){
					userInfo.setName(jObject_result.getString("name"));
				}
				if (jObject_result.has("pwd")){
					userInfo.setPwd(jObject_result.getString("pwd"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		} 
		
		return userInfo;
	}

	/**
	 * An id of zero, including the default when none was set, counts as invalid.
	 */
	public boolean isValid() {
		return id > 0 ? true : false ;
	}
	
	/*---------------------------------------------------------*/
	
	public long getId() {
		return id;
	}
	

	public void setId(long id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public int getUserType() {
		return user_type;
	}
	
	public void setUserType(int user_type) {
		this.user_type = user_type;
	}

	
	public void setTokens(String tokens){
		this.tokens = tokens;
	}
	
	public String getTokens(){
		return tokens;
	}
	
	public String getPwd(){
		return pwd;
	}
	
	public void setPwd(String pwd){
		this.pwd = pwd;
	}

}
