/*
 * Static helpers for an SDK that are shared by the rest of it: the debug-level log switch, input
 * validation, MD5 request signing, a reversible byte transform, random strings and files kept
 * under one download directory. init must run first, because it fills DOWNLOAD_DIR and signKey,
 * which the file helpers and getSignInfo read afterwards. init in turn needs DybSdkMatrix's
 * activity and DybCommonInfo to be set already.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class SdkUtil {
	private static final String TAG = "SdkUtil";
	
	private static String LANDLORD_DIR ="";
	private static String DOWNLOAD_DIR;
	
	public static int debugMode = 0;
	
	//URL
	public static String registerVerifyWeb = "register_verify.php?";
	public static String registerMobileWeb = "register_mobile.php?";
	public static String bindWeb = "bind.php?";
	public static String registerWeb = "register.php?";
	public static String normalRegisterMobileWeb = "register_name.php?";
	public static String findPwdWeb = "find_pwd.php?";
	public static String bindConfirmWeb = "bind_confirm.php?";
	public static String findPwdConfirmWeb = "find_pwd_confirm.php?";
	public static String sdkOrdersWeb = "sdk_orders.php?";
	public static String regNoticeWeb = "reg_notice2.php";
	public static String configInfosWeb = "config_infos.php?";
	public static String checkPayWayWeb="check_payway.php?";
	public static String loginWeb = "login.php?";
	
	public static void init(int level)
	{
		// Only levels 1 and 2 let log() write anything; 0 or any other value silences it.
		debugMode = level;
		
		String path = getDownLoadDir();
		File rootDir = new File(path+LANDLORD_DIR);
		if(!rootDir.exists())
		{
			rootDir.mkdirs();
		}
		
		// The directory is named after the host app's package, so each app using the SDK keeps its
		// own files under the shared root.
		DOWNLOAD_DIR = path + LANDLORD_DIR + File.separator + DybSdkMatrix.getActivty().getPackageName();
		
		File downDir = new File(DOWNLOAD_DIR);
		if(!downDir.exists())
		{
			downDir.mkdirs();
		}
		
		signInit(DybCommonInfo.getCommonInfo().getAppId(), DybCommonInfo.getCommonInfo().getAppKey(), DybCommonInfo.getCommonInfo().getChannel(), DybCommonInfo.getCommonInfo().getSubChannel());
	}
	
	public static void log(String tag,String msg)
	{
		// Messages are written at error level whatever their meaning, so they show under the
		// strictest logcat filter.
		if(debugMode == 2 || debugMode == 1)
			Log.e(tag, msg);
	}
	
	public static void tip(Activity activity,String msg)
	{
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	private static String signKey;

	/** 签名：保存 app key **/
	private static void signInit(String appId, String appKey, String channel, String subChannel)
	{
		signKey = appKey;
	}

	/** 签名 = MD5(orgInfo + md5 + app key) **/
	private static String signInfo(String orgInfo, String md5)
	{
		// The order of concatenation matters: the server side has to join the same three parts in
		// the same order to get a matching digest.
		return encodeByMD5(orgInfo + md5 + signKey);
	}
	
	public static boolean isPhoneNumber(String phoneNumber)
	{
		int len  = phoneNumber.length();
		// Exactly 11 characters are needed; Character.isDigit also accepts non-ASCII Unicode
		// digits, and a null argument throws.
		if(len != 11)
			return false;
		for(int i = 0; i < len; i++)
		{
			if(!Character.isDigit(phoneNumber.charAt(i)))
				return false;
		}
		return true;
	}
	
	public static boolean isAccount(String account)
	{
		int len = account.length();
		if(len < 6 || len > 20)
			return false;
		
		if(!account.matches("[A-Za-z0-9_]+"))
			return false;
		
		// "a12345" passes; "1abcde" fails only here, because it meets the length and character-set
		// rules but starts with a digit.
		if(!Character.isLetter(account.charAt(0)))
			return false;
		
		return true;
	}
	
	public static boolean isPassWord(String passWord)
	{
		int len = passWord.length();
		// Same character set as accounts but allows up to 32 characters and no rule on the first
		// character.
		if(len < 6 || len > 32)
			return false;
		
		if(!passWord.matches("[A-Za-z0-9_]+"))
			return false;
		
		return true;
	}
	
	public static String encodeByMD5(String text){
		MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] data = messageDigest.digest(text.getBytes("UTF-8"));
            StringBuilder stringBuilder = new StringBuilder(data.length * 2);
            for (byte b : data) {
                int v = b & 0xff;
                // Pads bytes below 16 so every byte becomes two hex digits: 0x0a gives "0a", not
                // "a", so the result is always 32 characters.
                if (v < 16) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(v));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
	}
	
	public static String getSignInfo(String info, String md5)
	{
		return signInfo(info, md5);
	}
	
	//大写字母 A-Z（26个） 小写字母 a-z（26个） 数字 0-9（10个） 符号 +/（2个）
	private static String dataChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	public static String encodeData(String str){
		byte[] dataArrayBytes = str.getBytes(Charset.forName("UTF-8"));
		byte[] factArrayBytes = dataChars.getBytes(Charset.forName("UTF-8"));
		int len = dataArrayBytes.length;
		for(int i = 0;i < len;i++)
		{
			int factLen = factArrayBytes.length;
			for(int j =0; j < factLen; j++)
			{
				// Each byte is XORed with every byte of dataChars in turn, which amounts to one
				// XOR with a single fixed byte; decodeData runs the identical loop, so the two are
				// the same transform.
				dataArrayBytes[i] = (byte) (dataArrayBytes[i] ^ factArrayBytes[j]);
			}
		}
		return new String(dataArrayBytes);
	}
	
	public static String decodeData(String str)
	{ 
		byte[] dataArrayBytes = str.getBytes(Charset.forName("UTF-8"));
		byte[] factArrayBytes = dataChars.getBytes(Charset.forName("UTF-8"));
		int len = dataArrayBytes.length;
		for(int i = 0;i < len;i++)
		{
			int factLen = factArrayBytes.length;
			for(int j =0; j < factLen; j++)
			{
				dataArrayBytes[i] = (byte) (dataArrayBytes[i] ^ factArrayBytes[j]);
			}
		}
		return new String(dataArrayBytes);
	}

	public static void deleteFile(String fileName)
	{
		if(fileName == null)
			return;
		
		// A null name is ignored above; a missing file is skipped, and the result of delete() is
		// not checked.
		String fullFileName = DOWNLOAD_DIR + File.separator + fileName;
		File file = new File(fullFileName);
		if(file.exists())
		{
			file.delete();
		}
	}
	
	public static boolean saveDataToFile(byte[] datas,String fileName)
	{
		try
		{
			// The bytes are decoded as an image and written out again as JPEG at quality 80,
			// whatever the file name's extension says; an existing file of that name is
			// overwritten.
			Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
			// Bytes that aren't an image are not saved.
			if (bitmap == null)
				return false;
			File file = new File(DOWNLOAD_DIR + File.separator + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public static String getFullFilePath(String fileName)
	{
		return DOWNLOAD_DIR + File.separator + fileName;
	}
	
	@SuppressWarnings("unused")
	private static boolean isFileExit(String name)
	{
		File file = new File(name);
		if(!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}
	
	private static String getDownLoadDir()
	{
		String sdStatus = Environment.getExternalStorageState(); 
		if(!Environment.MEDIA_MOUNTED.equals(sdStatus))
		{
			// When external storage is not mounted, the app's private cache directory is used
			// instead.
			return DybSdkMatrix.getActivty().getCacheDir().getAbsolutePath();
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static String getRandomString(int length)
	{
		String base = "abcdefghijklmnopqrstuvwxyz0123456789"; 
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		// Letters are drawn uniformly from the 36 lowercase letters and digits; a length of zero
		// or less gives "".
		for (int i = 0; i < length; i++)
		{
			int number = random.nextInt(base.length()); 
			sb.append(base.charAt(number)); 
		}
		return sb.toString();
	}
}
