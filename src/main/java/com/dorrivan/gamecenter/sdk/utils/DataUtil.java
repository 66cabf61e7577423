/*
 * Keeps up to five saved accounts and one guest in static memory and persists them to the
 * "userdefine" SharedPreferences of the activity from DybSdkMatrix. init loads them, the list
 * methods work on memory in between, and destroy writes everything back and clears memory, so init
 * must run before the list methods and again after destroy. Lists are stored oldest first, while
 * getUserName, getUserPwd and removeUserData take newest-first indexes. Each record is a small
 * JSON object passed through SdkUtil.encodeData before storing and decodeData after reading.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DataUtil {
	private static final String TAG = "DataUtil";
	private static final String USERDEFINE_FILE = "userdefine";  //用户数据文件
	
	//内存中保存的用户信息	
	private static List<String> _name_list;       //用户名称列表
	private static List<String> _pwd_list;        //用户密码列表
	private static int _count_player = 0;         //总玩家数
	private static GuestInfo _guest_info;
	/**
	 * Cap on saved accounts; getUserIndex also returns it to mean not found, which is why callers
	 * test index < _max_player.
	 */
	private static final int _max_player = 5;
	
	public static String getLastImg() {
		Activity a  = DybSdkMatrix.getActivty() ;
		SharedPreferences settings = a.getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
		return settings.getString("img_file", null);
	}
	

	public static void saveNewImg(String new_file_name) {
		Activity a  = DybSdkMatrix.getActivty() ;
		SharedPreferences settings = a.getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("img_file", new_file_name);
		editor.commit();
	}


	public static void init() {
		readUserDataFromFile();
	}
	
	/**
	 * Writes each account under user_no plus its oldest-first position, then count_player;
	 * readUserDataFromFile reads only that many keys. The guest is saved last, and saving it also
	 * drops it from memory.
	 */
	public static void destroy() {
		//保存用户到文件
		for (int counti = 0; counti < _count_player; ++counti) {
			saveUserDataToFile(_name_list.get(counti), _pwd_list.get(counti), counti);
		}
		
		//存储玩家数量
		Activity a  = DybSdkMatrix.getActivty() ;
		SharedPreferences settings = a.getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("count_player", _count_player);
		editor.commit();

		_count_player = 0;  
		_name_list  = null;
		_pwd_list   = null;

		saveGuestDataToFile();
	}
	
	public static String getUserName(int index) {
		if (_count_player > 0 && index < _count_player) {
			// Index 0 is the newest account: with three saved, index 0 reads list position 2 and
			// index 2 reads position 0. Indexes at or past the count give an empty string.
			return _name_list.get(_count_player - index -1);
		}
		return "";
	}
	
	public static List<String> getAllUserName() {
		return _name_list;
	}
	
	public static String getGuestName() {
		if (_guest_info != null) {
			return _guest_info.guestName;
		}
		return null;
	}
	
	public static String getUserPwd(int index) {
		if (_count_player > 0 && index < _count_player) {
			return _pwd_list.get(_count_player - index -1);
		}
		return "";
	}
	
	public static String getGuestPwd() {
		if (_guest_info != null) {
			return _guest_info.guestPwd;
		}
		return null;
	}
	
	public static int getAllUserNumber() {
		return _count_player;
	}
	
	public static boolean isGuestTip() {
		return (_guest_info.tipIndex != 0);
	}

	
	/***根据接口，即id 删除该用户数据
	 * @param index
	 */
	public static void removeUserData(int index) {
		// Maps the newest-first index to list position _count_player - index - 1 before the count
		// drops.
		_name_list.remove(_count_player - index -1); // 删除名字
		_pwd_list.remove(_count_player - index -1); // 删除密码
		_count_player--;
	}
	
	//存储信息 用户 账号信息
	public static void saveUserData(String userName, String userPwd, boolean isSavePwd) {
		// The password is swapped for a fixed placeholder when it should not be kept.
		if (!isSavePwd) {
			userPwd = "xxxx";
		}
		
		int index = getUserIndex(userName);
		
		// A name already saved moves to the end, the newest slot, with the new password; the count
		// is unchanged.
		if (index < _max_player ) {
			_name_list.remove(index);
			_pwd_list.remove(index);
			_name_list.add(userName);
			_pwd_list.add(userPwd);
		} else {
			// A new name is appended while fewer than five are saved; otherwise the oldest, at
			// position 0, is dropped first. E.g. with five saved, adding a sixth removes position
			// 0 and the count stays 5.
			if (_count_player < _max_player) {
				_count_player++;
				_name_list.add(userName);
				_pwd_list.add(userPwd);
			} else {
				_name_list.remove(0);
				_pwd_list.remove(0);
				_name_list.add(userName);
				_pwd_list.add(userPwd);
			}
		}
	}

	//存储信息 游客 账号信息
	public static void saveGuestData(String userName, String userPwd) {
		// tipIndex becomes 1 for a new guest or when the previous index was 0, and 0 otherwise, so
		// a nonzero index resets to 0 on the next save.
		int holdTipIndex = 0;
		if (_guest_info == null) {
			_guest_info = new GuestInfo();
			holdTipIndex = 1;
		} else {
			if (_guest_info.tipIndex == 0) {
				holdTipIndex = 1;
			}
		}
		_guest_info.guestName = userName;
		_guest_info.guestPwd = userPwd;
		_guest_info.tipIndex = holdTipIndex;
	}

	public static void clearGuestData() {
		if (_guest_info != null) {
			// Also removes the guest's name from the account lists if it was saved there, using
			// the oldest-first position from getUserIndex.
			int index = getUserIndex(_guest_info.guestName);
			if (index < _max_player ) {
				_count_player -- ;
				_name_list.remove(index);
				_pwd_list.remove(index);
			}			
		}
		_guest_info = null;
	}
	
	public static void saveGuestTipIndex(int tipIndex) {
		if (_guest_info != null) {
			_guest_info.tipIndex = tipIndex;
		}
	}
	
	public static long getTimeNow() {
		return System.currentTimeMillis();
	}
	
	
	/**根据用户名称 从 缓存名称队列 获取位置标识，未找到时返回 _max_player
	 * @param userName
	 * @return
	 */
	private static int getUserIndex(String userName) {
		for (int counti = 0; counti < _count_player; ++counti) {
			if (_name_list.get(counti).compareTo(userName) == 0) {
				return counti;
			}
		}
		return _max_player;
	}
	
	/**
	 * 从文件中读取用户及游客信息
	 * 
	 */
	private static void readUserDataFromFile() {
		Activity a  = DybSdkMatrix.getActivty() ;
		SharedPreferences settings = a.getSharedPreferences(USERDEFINE_FILE, 0);
		_count_player = settings.getInt("count_player", 0);	
		_name_list = new LinkedList<String>();
		_pwd_list = new LinkedList<String>();
		for (int counti = 0; counti < _count_player; counti++) {
			String jsonData = settings.getString("user_no" + counti, "");
			if (!jsonData.isEmpty()) {
				try {
					jsonData = SdkUtil.decodeData(jsonData);
					JSONObject jObject = new JSONObject(jsonData);
					String userName = jObject.getString("uname");
					String userPwd = jObject.getString("upwd");
					_name_list.add(userName);
					_pwd_list.add(userPwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Records that are empty or fail to decode or parse are skipped, so the count is reset to
		// what actually loaded.
		_count_player = _name_list.size();
		String guestInfo = settings.getString("guest_info", "");
		getGuestInfo(guestInfo);
	}

	private static void getGuestInfo(String guestInfo) {
		if (!guestInfo.isEmpty()) {
			try {
				guestInfo = SdkUtil.decodeData(guestInfo);
				JSONObject jObject = new JSONObject(guestInfo);
				String userName = jObject.getString("uname");
				String userPwd = jObject.getString("upwd");
				int userIndex = jObject.getInt("uindex");
				_guest_info = new GuestInfo();
				_guest_info.guestName = userName;
				_guest_info.guestPwd = userPwd;
				_guest_info.tipIndex = userIndex;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	private static boolean saveUserDataToFile(String userName, String userPwd, int index) {
		try {
			// JSONObject.quote escapes the values so names with quotes or backslashes still parse
			// when read back.
			String userData = "{" + "\"uname\":" + JSONObject.quote(userName) + "," + "\"upwd\":" + JSONObject.quote(userPwd) + "}";
			userData = SdkUtil.encodeData(userData);

			Activity a  = DybSdkMatrix.getActivty() ;
			SharedPreferences settings = a.getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("user_no" + index, userData);
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void saveGuestDataToFile() {
		String userData = "";
		if (_guest_info != null) {
			userData += "{" + "\"uname\":" + JSONObject.quote(_guest_info.guestName) + "," + "\"upwd\":" + JSONObject.quote(_guest_info.guestPwd) + "," + "\"uindex\":" + _guest_info.tipIndex + "}";
			userData = SdkUtil.encodeData(userData);
		}
		try {
			Activity a  = DybSdkMatrix.getActivty() ;
			SharedPreferences settings = a.getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("guest_info", userData);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After this, getGuestName returns null until init reloads the guest.
		_guest_info = null;
	}

}
