/*
 * Handles phone-based registration on top of UserBaseDlg. showRegisterDlg gives the base dialog a
 * listener whose two callbacks forward to this class's server calls. onVerifyServer first requests
 * an SMS code for a mobile number, stores the server's verify value in UserBaseDlg._registerVerify
 * and starts the verify timer. onRegisterServer then sends the name, password, that stored value
 * and the entered SMS code. Success saves the credentials, reports login and closes the base
 * dialog; failures show the parsed server error.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/***
 * 用户自行注册窗口，
 */
public class UserRegisterDlg extends UserBaseDlg {
    /**
     * The base dialog owns the widgets and input handling; this listener only routes its two
     * server requests here.
     */
    public static void showRegisterDlg() {
        getAlerDlg(new UserBaseDlgListener() {
            @Override
            public void onVerifyServer(String verify) {
                UserRegisterDlg.onVerifyServer(verify);
            }

            @Override
            public void onRegisterServer(String name, String pwd, String smsCode) {
                UserRegisterDlg.onRegisterServer(name, pwd, smsCode);
            }
        });
    }

    /**
     * Shows a cancelable progress dialog while the code is requested; cancelling it asks the task
     * to cancel.
     */
    private static void onVerifyServer(final String mobile) {
        // 获取校验码
        final DybUserRegisterInfoTask infoTask = DybUserRegisterInfoTask
                .newInstance();
        final ProgressDialog progress = ProgressUtil
                .show(DybSdkMatrix.getActivty(),
                        ResourceUtil.getstring("login_sdk_verify_title"),
                        ResourceUtil.getstring("login_sdk_message"),
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                                if (infoTask != null) {
                                    infoTask.doCancel();
                                }
                            }
                        });
        infoTask.doRegisterMobile(DybSdkMatrix.getActivty(),
                SdkUtil.registerMobileWeb, mobile,
                new DybUserInfoListener() {

                    @Override
                    public void onGotSmsVerify(String verify) {
                        ProgressUtil.dismiss(progress);
                        // Stored even when null, so a failed request clears any earlier value and
                        // a later registration would send null.
                        UserBaseDlg._registerVerify = verify;
                        if (verify == null) {
                            UserBaseDlg._errorTip_text.setText(ParseUtil
                                    .getResponseError());
                        } else {
                            // The timer starts only after a successful code request.
                            UserBaseDlg.startVerifyTimer();
                        }
                    }

                    // Left empty because a code request returns no user info.
                    @Override
                    public void onGotUserInfo(DybUserInfo info) {
                    }

                });
    }

    /**
     * Registers with the SMS code under a cancelable progress dialog, using the same cancel
     * pattern as onVerifyServer.
     */
    private static void onRegisterServer(final String name, final String pwd,
                                         String smsCode) {
        final DybUserRegisterInfoTask infoTask = DybUserRegisterInfoTask
                .newInstance();
        final ProgressDialog progress = ProgressUtil
                .show(DybSdkMatrix.getActivty(),
                        ResourceUtil.getstring("login_sdk_register_title"),
                        ResourceUtil.getstring("login_sdk_message"),
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface arg0) {
                                if (infoTask != null) {
                                    infoTask.doCancel();
                                }
                            }
                        });
        // _registerVerify is read at call time, so it carries whatever the latest code request
        // stored.
        infoTask.doRegisterVerify(DybSdkMatrix.getActivty(),
                SdkUtil.registerVerifyWeb,
                name, pwd, _registerVerify, smsCode,
                new DybUserInfoListener() {

                    @Override
                    public void onGotSmsVerify(String verify) {
                    }

                    @Override
                    public void onGotUserInfo(DybUserInfo info) {
                        // Progress is dismissed before either branch.
                        ProgressUtil.dismiss(progress);

                        if (info != null) {
                            DataUtil.saveUserData(name, pwd, true);
                            // The entered name is written into the returned info before login
                            // success is reported.
                            info.setName(name);
                            DybSdkMatrix.onUserLoginSuccess(info);
                            // Closes the shared base dialog directly, so no other dialog opens
                            // after success.
                            UserBaseDlg.destroy();
                        } else {
                            UserBaseDlg._errorTip_text.setText(ParseUtil
                                    .getResponseError());
                        }
                    }

                });
    }
}
