/*
 * Static entry point a game calls to start the SDK, log in, pay and exit. init reads the app's
 * manifest meta-data into DybCommonInfo and stores the Activity. executeLogin and executeExit
 * refuse to run until that has happened, and executePay needs a user stored by onUserLoginSuccess.
 * Login either shows the login dialog or, given an openid, logs in without UI and falls back to
 * registering the same credentials. All state lives in static fields shared by every caller, one
 * timestamp throttles login, pay and exit together, and destroy clears the state so init can run
 * again.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.payment.DybPayInstance;
import com.dorrivan.gamecenter.sdk.userdlg.UserExitGameDlg;
import com.dorrivan.gamecenter.sdk.userdlg.UserLoginDlg;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.userment.DybNormalRegisterInfoTask;
import com.dorrivan.gamecenter.sdk.userment.DybNormalUserInfoListener;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.userment.DybUserLoginInfoListener;
import com.dorrivan.gamecenter.sdk.userment.DybUserLoginInfoTask;
import com.dorrivan.gamecenter.sdk.userment.LoginWithoutUiListener;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.LoginDataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.wxapi.PayEntryActivity;

/**
 * SDK登录、支付、退出
 */
public class DybSdkMatrix {

	/**
	 * Set only by onUserLoginSuccess; executePay refuses to run while it is null and takes the
	 * payer's name from it.
	 */
	private static DybUserInfo _userInfo;
	/**
	 * Receives the login result; replaced on each accepted executeLogin call.
	 */
	private static DybSdkUserListener _userListener;
	/**
	 * Non-null only after a successful init; later entry points overwrite it with the Activity
	 * they are given.
	 */
	private static Activity _activity;
	
	/**
	 * Time of the last accepted login, pay or exit call, shared by all three, so any of them
	 * within 2000 ms of another is dropped silently: login at 1000 ms, then pay at 2500 ms gives
	 * 1500 < 2000 and the pay call returns.
	 */
	private static long time_last = 0;
	private static final long REQUEST_INTERVAL = 2000; //请求间隔2s
	
	/**
	 * 初始化配置：设置测试模式，1为调试，2为测试，0为正式
	 */
	public static void init(Activity activity, int mode) {
		if (activity == null)
			return;
		// Resource Init
		ResourceUtil.init(activity);

		// _activity is set only at the end of a successful initSetInfo, so a repeat init returns
		// here after ResourceUtil has been refreshed, and the mode from the first call stays in
		// effect.
		if (_activity != null) {
			return;
		}

		// On a manifest read failure _activity stays null, so the game can call init again.
		if (!initSetInfo(activity)) {
			SdkUtil.tip(activity,
					"SDK初始化：AndroidManifest 配置错误");
			return;
		}
		// Modes 1 and 2 only add a warning toast; the mode is then passed on to the HTTP and
		// utility setup in every case.
		if(mode == 2){
			Toast.makeText(activity, "当前是测试模式，发布请切换为正式模式", Toast.LENGTH_LONG).show();
		}else if(mode == 1){
			Toast.makeText(activity, "当前debugMode模式为1，发布请切换为0", Toast.LENGTH_LONG).show();
			Log.d("Matrix", "当前debugMode模式为1，发布请切换为0");
		}
		SdkHttpTask.initWebHttps(mode);
		SdkUtil.init(mode);
	}
	
	public static Activity getActivty(){
		return _activity;
	}

	/**
	 * 显示SDK的登录面板
	 */
	public static void executeLogin(final Activity activity, DybSdkUserListener listener) {
		// The timestamp is updated before the argument checks, so even a call rejected below
		// starts a new 2 s window.
		long nowtime = DataUtil.getTimeNow();
		if(nowtime - time_last < REQUEST_INTERVAL) {
			return;
		}else {
			time_last = nowtime;
		}
		
		if (activity == null || listener == null) {
			return;
		}
		// _activity is non-null only after init, so this rejects a login that comes before
		// initialization.
		if (_activity == null) {
			SdkUtil.tip(activity, "SDK登录错误：尚未初始化SDK");
			return;
		}

		// Stored statically because the result arrives later through onUserLoginSuccess, which
		// calls this listener.
		_userListener = listener;
		_activity = activity;
		
		ParseUtil.init();
		
		UserLoginDlg.showLoginDlg();
				
		// 初始化游戏退出配置
		UserExitGameDlg.initConfInfo();
	}
	
	/**
	 * 登录无ui
	 */
	public static void executeLogin(final Activity activity, DybSdkUserListener listener, String openid){
		long nowtime = DataUtil.getTimeNow();
		if(nowtime - time_last < REQUEST_INTERVAL) {
			return;
		}else {
			time_last = nowtime;
		}
		
		if (activity == null || listener == null) {
			return;
		}
		if (_activity == null) {
			SdkUtil.tip(activity, "SDK登录错误：尚未初始化SDK");
			return;
		}
		
		_userListener = listener;
		_activity = activity;
		// Same setup as the dialog login, plus DataUtil.init; onUserLoginSuccess later calls
		// DataUtil.destroy.
		ParseUtil.init();
		UserExitGameDlg.initConfInfo();
		DataUtil.init();
		
		// "yingYongBao"+openid作为注册时用到的用户名, openid作为密码
		final String userName = LoginDataUtil.formatUserName("yingYongBao" + openid);
		final String pwd = LoginDataUtil.formatPwd(openid);
		Log.d("executeLogin", "userName=" + userName);
				
		// Success needs no action here because loginWithoutUi has already reported the user
		// through onUserLoginSuccess; on failure the same name and password are registered, so the
		// first login for a new openid creates the account.
		loginWithoutUi(userName, pwd, new LoginWithoutUiListener() {
			
			@Override
			public void onSuceess() {
			}
			
			@Override
			public void onFailed() {
				// 登录失败则注册
				registerWithoutUi(userName, pwd);
			}
		});		
	}
	
	/**
	 * 无ui登录
	 */
	private static void loginWithoutUi(final String userName, final String pwd, final LoginWithoutUiListener listener) {
		// Cancelling the progress dialog cancels the pending login request.
		final DybUserLoginInfoTask infoTask = DybUserLoginInfoTask.newInstance();
		final ProgressDialog progress = ProgressUtil
				.show(getActivty(), ResourceUtil.getstring("login_sdk_register_title"),
						ResourceUtil.getstring("login_sdk_message"),
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								if (infoTask != null) {
									infoTask.doCancel();
								}
							}
						});

		infoTask.doUserlogin(getActivty(), SdkUtil.loginWeb, userName, pwd,
				new DybUserLoginInfoListener() {
					@Override
					public void onGotUserInfo(DybUserInfo userInfo) {

						
						ProgressUtil.dismiss(progress);
						
						// A null user means login failed. Only on success are the credentials
						// saved, the user named with the formatted name, and success reported,
						// before the caller's listener is told.
						if (userInfo != null) {
							DataUtil.saveUserData(userName, pwd, true);
							userInfo.setName(userName);
							onUserLoginSuccess(userInfo);
							Log.d("loginWithoutUi", "login success");
							listener.onSuceess();
						} else {
							Log.d("loginWithoutUi", "login failed");
							listener.onFailed();
						}
					}
		});
	}
	
	/**
	 * 无ui注册
	 */
	private static void registerWithoutUi(final String userName, final String pwd) {
		// Mirrors loginWithoutUi against the registration endpoint, with its own cancelable
		// progress dialog.
		final DybNormalRegisterInfoTask infoTask = DybNormalRegisterInfoTask
				.newInstance();
		final ProgressDialog progress = ProgressUtil
				.show(getActivty(), ResourceUtil.getstring("login_sdk_register_title"),
						ResourceUtil.getstring("login_sdk_message"),
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								if (infoTask != null) {
									infoTask.doCancel();
								}
							}
						});

		infoTask.doRegisterVerify(getActivty(), SdkUtil.normalRegisterMobileWeb,
				userName, pwd, new DybNormalUserInfoListener() {
					@Override
					public void onGotUserInfo(DybUserInfo userInfo) {
						ProgressUtil.dismiss(progress);

						// On failure only a log line is written; the game's listener is not
						// called.
						if (userInfo != null) {
							DataUtil.saveUserData(userName, pwd, true);
							userInfo.setName(userName);
							onUserLoginSuccess(userInfo);
							Log.d("registerWithoutUi", "register success");
						} else {
							Log.d("registerWithoutUi", "register failed");
						}

					}
				});
	}

	/**
	 * 显示SDK支付
	 */
	public static void executePay(final Activity activity, String wareName,
			int _waresid, String _waresdesc, int _amount,
			String _cporderid, int _gamecreatetime,
			String _gamecallbackinfo, String _gamecallbackurl, String _serverid,
			DybSdkPayListener dybListener,
			Class<? extends PayEntryActivity> cp_wx_entry_activity) {
		
		long nowtime = DataUtil.getTimeNow();
		if(nowtime - time_last < REQUEST_INTERVAL) {
			return;
		}else {
			time_last = nowtime;
		}
		
		if (activity == null || dybListener == null) {
			return;
		}
		// _userInfo exists only after a login or registration has reached onUserLoginSuccess.
		if (_userInfo == null) {
			SdkUtil.tip(activity, "SDK支付错误：尚未登录SDK");
			return;
		}
		_activity = activity;
		Log.d("executePay", "waresId:"+_waresid+", rmb:"+_amount+", cpOrderId:"+_cporderid
				+", gameCreateTime:"+_gamecreatetime+", gameCallBackInfo"+_gamecallbackinfo+", gameNotify:"+_gamecallbackurl
				+", serverId"+_serverid);
		// The logged-in user's name, not an argument, identifies the payer.
		DybPayInstance.execute(wareName, _waresid, _waresdesc, _amount,
				 _cporderid, _userInfo.getName(),_gamecreatetime, 
				 _gamecallbackinfo, _gamecallbackurl, _serverid, dybListener, cp_wx_entry_activity);
	}

	/**
	 * 显示SDK退出
	 */
	public static void executeExit(Activity activity, DybSdkExitListener listener) {
		
		long nowtime = DataUtil.getTimeNow();
		if(nowtime - time_last < REQUEST_INTERVAL) {
			return;
		}else {
			time_last = nowtime;
		}
		
		// Exit needs a prior init.
		if (_activity == null || activity == null) {
			return;
		}
		_activity = activity;

		UserExitGameDlg.showExitGameDlg(listener);
	}

	/**
	 * Notifies the game with the user's id and tokens first, then calls DataUtil.destroy, and
	 * stores the user last, so code running inside the listener's onSuccess still sees the
	 * previous _userInfo. Requires a prior executeLogin, since _userListener is null before that
	 * and after destroy.
	 */
	public static void onUserLoginSuccess(DybUserInfo userInfo) {
		_userListener.onSuccess(userInfo.getId(), userInfo.getTokens());
		DataUtil.destroy();
		_userInfo = userInfo;
	}

	/**
	 * With _activity null again, executeLogin and executeExit are refused and the next init reruns
	 * initSetInfo.
	 */
	public static void destroy() {
		_activity = null;
		_userInfo = null;
		_userListener = null;
	}

	/**
	 * Copies the DYB_SDK_* and WX_PAY_APP_ID meta-data into the shared DybCommonInfo. A missing
	 * string key gives null and a missing int gives 0, while any exception, such as having no
	 * meta-data at all, returns false with _activity untouched.
	 */
	private static boolean initSetInfo(Activity contex) {
		try {
			ApplicationInfo appInfo = contex.getPackageManager()
					.getApplicationInfo(contex.getPackageName(),
							PackageManager.GET_META_DATA);
			DybCommonInfo.getCommonInfo().setAppId(
					appInfo.metaData.getString("DYB_SDK_APPID"));
			DybCommonInfo.getCommonInfo().setAppKey(
					appInfo.metaData.getString("DYB_SDK_APPKEY"));
			DybCommonInfo.getCommonInfo().setChannel(
					appInfo.metaData.getString("DYB_SDK_CHANNEL"));
			DybCommonInfo.getCommonInfo().setSubChannel(
					appInfo.metaData.getString("DYB_SDK_SUBCHANNEL"));
			DybCommonInfo.getCommonInfo().setPay_way(
					appInfo.metaData.getInt("DYB_SDK_PAYWAY"));
			DybCommonInfo.getCommonInfo().setPay_way_ali_pay(
					appInfo.metaData.getInt("DYB_SDK_PAYWAY_ALIPAY"));
			DybCommonInfo.getCommonInfo().setPay_way_wx_pay(
					appInfo.metaData.getInt("DYB_SDK_PAYWAY_WXPAY"));
			DybCommonInfo.getCommonInfo()
					.setPlatform(appInfo.metaData.getInt("DYB_SDK_PLATFORM"));
			
			DybCommonInfo.getCommonInfo().setWx_pay_app_id(appInfo.metaData.getString("WX_PAY_APP_ID"));
			String deviceId = Settings.Secure.getString(contex.getContentResolver(), Settings.Secure.ANDROID_ID);
			// ANDROID_ID can be null or blank; a fixed default id is stored then, so the device id
			// is never empty.
			if (deviceId == null || deviceId.trim().length() == 0) {
				deviceId = "0000-0000-0000-0000";
			}
			DybCommonInfo.getCommonInfo().setDeviceId(deviceId);
			
			// Assigned last, so _activity marks initialization only once every value above has
			// been read.
			_activity = contex;

		} catch (Exception e) {
			Log.e("matrix", e.toString());
			return false;
		}
		
		return true;

	}
}
