/*
 * Reuses the UserBaseDlg form to bind the current guest account to a phone number. showBindDlg
 * opens the shared form with a listener that routes the code request to onVerifyServer and the
 * submit to onRegisterServer, then relabels the submit button. onVerifyServer sends the guest
 * credentials and the phone number to SdkUtil.bindWeb and stores the returned reference in
 * _registerVerify. onRegisterServer sends that reference with the password and typed code to
 * SdkUtil.bindConfirmWeb and, on success, replaces the stored guest login with the phone account.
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

public class UserBindDlg extends UserBaseDlg
{
    public static void showBindDlg()
    {
        getAlerDlg(new UserBaseDlgListener()
        {
            @Override
            public void onVerifyServer(String mobile)
            {
                UserBindDlg.onVerifyServer(mobile);
            }
            
            @Override
            public void onRegisterServer(String mobile,String pwd,String verCode)
            {
                UserBindDlg.onRegisterServer(mobile, pwd, verCode);
            }
        });
        // This runs after getAlerDlg has assigned _register_btn, so the label replaces the
        // layout's text each time the form is shown.
        _register_btn.setText("确认绑定");
    }
    
    private static void onVerifyServer(final String name)
    {
        final DybUserBindInfoTask userInfoTask = DybUserBindInfoTask.newInstance();
        // loading progress
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_verify_title")
            , ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener()
            {
                // Cancelling the progress dialog also cancels the pending task.
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    if (userInfoTask != null)
                    {
                        userInfoTask.doCancel();
                    }
                }
            });
        
        // 发送用户名和密码到服务器认证
        userInfoTask.doGuestVerify(DybSdkMatrix.getActivty(), SdkUtil.bindWeb, DataUtil.getGuestName(), DataUtil.getGuestPwd(), name, new DybUserInfoListener()
        {
            
            @Override
            public void onGotSmsVerify(String refValue)
            {
                ProgressUtil.dismiss(progress);
                // The reference is stored even when it is null, so a failed request blocks
                // submission until a later request succeeds.
                _registerVerify = refValue;
                if (refValue == null)
                {
                     _errorTip_text.setText(ParseUtil.getResponseError());
                }
                else
                {
                    startVerifyTimer();
                }
            }

            @Override
            public void onGotUserInfo(DybUserInfo userInfo)
            {
                
            }
        });
    }
    
    private static void onRegisterServer(final String name, final String pwd, String verCode)
    {
        final DybUserBindInfoTask userInfoTask = DybUserBindInfoTask.newInstance();
        
        // loading progress
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_bind_title")
            , ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    if (userInfoTask != null)
                    {
                        userInfoTask.doCancel();
                    }
                }
            });
        // 发送用户名和密码到服务器认证
        userInfoTask.doGuestBind(DybSdkMatrix.getActivty(), SdkUtil.bindConfirmWeb, pwd, _registerVerify, verCode,
            new DybUserInfoListener()
            {
                @Override
                public void onGotUserInfo(DybUserInfo userInfo)
                {
                    ProgressUtil.dismiss(progress);
                    if (userInfo != null)
                    {
                        // The phone number and password are saved as the login and the guest data
                        // is dropped before success is reported; the name on userInfo is set from
                        // the phone number entered.
                        DataUtil.saveUserData(name, pwd, true);
                        DataUtil.clearGuestData();
                        userInfo.setName(name);
                        DybSdkMatrix.onUserLoginSuccess(userInfo);
                        UserBaseDlg.destroy();
                    }
                    else
                    {
                        // On failure the form stays open and shows the server's error text.
                        _errorTip_text.setText(ParseUtil.getResponseError());
                    }
                }
                
                @Override
                public void onGotSmsVerify(String smsVerify)
                {
                }
            });
    }
}
