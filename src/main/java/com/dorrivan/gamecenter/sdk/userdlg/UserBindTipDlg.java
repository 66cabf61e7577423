/*
 * Shows a prompt to a guest player with three ways out: bind a phone, keep playing as a guest, or
 * close. showTipDlg builds the dialog once and caches it in _myDlg; the bind and close paths call
 * destroy at once and entering the game calls it on success, so the next call builds a fresh
 * dialog. Binding hands over to UserBindDlg, closing or cancelling returns to UserLoginDlg, and
 * entering the game logs in with the saved guest credentials and reports the result to
 * DybSdkMatrix.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class UserBindTipDlg
{
    private static final String TAG = "UserBindTipDlg";
    
    /**
     * Cached prompt; while it is non-null, showTipDlg only shows it again.
     */
    private static AlertDialog _myDlg;
    private static CheckBox _guest_tip_check;
    
    public static void showTipDlg()
    {
        if (_myDlg != null)
        {
            _myDlg.show();
            return;
        }
        
        try
        {
            LayoutInflater inflate = DybSdkMatrix.getActivty().getLayoutInflater();
            View v = inflate.inflate(ResourceUtil.getlayout("dyb_user_sdk_bind"), null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(DybSdkMatrix.getActivty());
            AlertDialog dlg = builder.create();
            dlg.setView(v, 0, 0, 0, 0);
            
            _guest_tip_check = (CheckBox) v.findViewById(ResourceUtil.getid("dyb_tip_cb"));
            // Each toggle writes the setting at once: 0 when checked, 1 when unchecked.
            _guest_tip_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        DataUtil.saveGuestTipIndex(0);
                    }
                    else
                    {
                        DataUtil.saveGuestTipIndex(1);
                    }
                }
            });
            
            // Touches outside are ignored; a cancel such as the back key takes the same path as
            // the close button, back to the login dialog.
            dlg.setCanceledOnTouchOutside(false);
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    onBtnCancel();
                }
            });
            dlg.show();
            
            //对话框点击操作
            View bind_btn = v.findViewById(ResourceUtil.getid("dyb_bind_phone"));
            bind_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBtnBindPhone();
                }
            });
            
            View enter_btn = v.findViewById(ResourceUtil.getid("dyb_enter_game"));
            enter_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBtnEnterGame();
                }
            });
            
            View close_btn = v.findViewById(ResourceUtil.getid("btn_close_dlg"));
            close_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBtnCancel();
                }
            });
            // The dialog is cached last, so if building throws, the exception is printed and the
            // next call tries again.
            _myDlg = dlg;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void destroy()
    {
        if (_myDlg != null)
        {
            _myDlg.dismiss();
            _myDlg = null;
        }
    }
    
    private static void onBtnCancel()
    {
        destroy();
        // destroy clears the cache before the login dialog opens.
        UserLoginDlg.showLoginDlg();
    }

    private static void onBtnEnterGame()
    {
        final DybUserInfoTask userInfoTask = DybUserInfoTask.newInstance();
        // loading progress
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_title")
            , ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    // Cancelling the progress dialog cancels the login request.
                    if (userInfoTask != null)
                    {
                        userInfoTask.doCancel();
                    }
                }
            });
        // Logs in through SdkUtil.loginWeb with the guest name and password read from DataUtil.
        userInfoTask.doUserlogin(DybSdkMatrix.getActivty(), SdkUtil.loginWeb, DataUtil.getGuestName(), DataUtil.getGuestPwd(),
            new DybUserTipInfoListener()
            {
                @Override
                public void onGotUserInfo(DybUserInfo userInfo)
                {
                    // 取消进度条提示
                    ProgressUtil.dismiss(progress);
                    if (userInfo != null)
                    {
                        // The guest credentials are saved as the regular login data and the name
                        // is set on userInfo before success is reported; a null userInfo only
                        // closes the progress dialog and leaves the prompt open.
                        DataUtil.saveUserData(DataUtil.getGuestName(), DataUtil.getGuestPwd(), true);
                        userInfo.setName(DataUtil.getGuestName());
                        DybSdkMatrix.onUserLoginSuccess(userInfo);
                        destroy();
                    }
                }
            });
    }
    
    private static void onBtnBindPhone()
    {
        // The prompt is closed before the bind form opens, so only the bind form stays on screen.
        destroy();
        UserBindDlg.showBindDlg();
    }
}
