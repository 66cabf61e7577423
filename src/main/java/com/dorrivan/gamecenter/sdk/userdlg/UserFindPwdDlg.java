/*
 * Reuses the shared form dialog built by UserBaseDlg to reset a password. Its verify action asks
 * the server to send an SMS code for a phone number, and its submit action sends the new password
 * together with that code. The two requests pass state through UserBaseDlg's static fields, since
 * _registerVerify from the first reply is sent with the second. On success the user is logged in
 * with the new password and the dialog closes; on failure the server's error text appears in
 * _errorTip_text and the form stays open.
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

public class UserFindPwdDlg extends UserBaseDlg {

    /**
     * The submit button is relabelled after getAlerDlg has built the form, which turns the shared
     * registration form into a password-change form.
     */
    public static void showRegisterDlg() {
        UserBaseDlg.getAlerDlg(new UserBaseDlgListener() {

            @Override
            public void onVerifyServer(String phoneNumber) {
                UserFindPwdDlg.onVerifyServer(phoneNumber);
            }

            @Override
            public void onRegisterServer(String name, String pwd, String code) {
                UserFindPwdDlg.onRegisterServer(name, pwd, code);
            }
        });
        _register_btn.setText("确认修改");
    }

    /**
     * 找回密码验证
     */
    private static void onVerifyServer(final String phoneNumber) {
        final DybFindPwdInfoTask findPwdInfoTask = DybFindPwdInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_verify_title"), ResourceUtil.getstring("login_sdk_message"), new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (findPwdInfoTask != null) {
                    findPwdInfoTask.doCancel();
                }
            }
        });
        // Only onGotSmsVerify matters for this request; onGotUserInfo is left empty.
        findPwdInfoTask.doFindPwdVerify(DybSdkMatrix.getActivty(), SdkUtil.findPwdWeb, phoneNumber, new DybUserInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
            }

            @Override
            public void onGotSmsVerify(String verifyCode) {
                ProgressUtil.dismiss(progress);
                // Stored even when null, which replaces any earlier code; the resend timer starts
                // only when a code came back.
                _registerVerify = verifyCode;
                if (verifyCode == null) {
                    String errorStr = ParseUtil.getResponseError();
                    _errorTip_text.setText(errorStr);
                } else {
                    startVerifyTimer();
                }
            }
        });
    }

    /**
     * 重置密码
     */
    private static void onRegisterServer(final String name, final String pwd,
                                         String code) {
        final DybFindPwdInfoTask findPwdInfoTask = DybFindPwdInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_findpwd_title"), ResourceUtil.getstring("login_sdk_message"), new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (findPwdInfoTask != null) {
                    findPwdInfoTask.doCancel();
                }
            }
        });
        // Sends the stored _registerVerify together with the code the user typed. name is not
        // sent; it is used only locally after success.
        findPwdInfoTask.doResetPwd(DybSdkMatrix.getActivty(), SdkUtil.findPwdConfirmWeb, pwd, _registerVerify, code, new DybUserInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
                ProgressUtil.dismiss(progress);
                if (info != null) {
                    // The new credentials are always saved with remember set to true, whatever the
                    // login dialog's checkbox held.
                    DataUtil.saveUserData(name, pwd, true);
                    // The server's info gets the name typed in the form before it is handed to
                    // DybSdkMatrix.
                    info.setName(name);
                    DybSdkMatrix.onUserLoginSuccess(info);
                    destroy();
                } else {
                    String errorStr = ParseUtil.getResponseError();
                    _errorTip_text.setText(errorStr);
                }
            }

            @Override
            public void onGotSmsVerify(String verifyCode) {
            }
        });
    }


}
