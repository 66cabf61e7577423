/*
 * Shows the user agreement in a full-screen dialog: showDlg inflates the layout once, caches the
 * dialog in _myDlg and calls setData, which fetches HTML text from SdkUtil.regNoticeWeb through
 * SdkHttpTask and renders it into _server_text. Later showDlg calls reuse the cached dialog and
 * the text it already loaded, with no new request, until destroy dismisses it and clears the
 * cache. The back button calls destroy, so the next showDlg builds the dialog and loads the text
 * again.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 * 用户协议处理类
 */
public class UserAgreenmentDlg
{
    private static final String TAG = "UserAgreenmentDlg";
    
    /**
     * Cached dialog; while it is non-null, showDlg only shows it again, and destroy resets it to
     * null.
     */
    private static Dialog _myDlg;
    private static TextView _server_text;
    /**
     * Request in progress; it is handed back to SdkHttpTask.doGet and set to null when the request
     * answers or is cancelled.
     */
    private static SdkHttpTask _sSdkHttpTask;
    
    public static void showDlg()
    {
        if (_myDlg != null)
        {
            _myDlg.show();
            return;
        }
        
        try
        {
            final Dialog dlg = new Dialog(DybSdkMatrix.getActivty(), ResourceUtil.getstyle("FullScreenDialog"));
            LayoutInflater inflate = DybSdkMatrix.getActivty().getLayoutInflater();
            View v = inflate.inflate(ResourceUtil.getlayout("dyb_user_sdk_greement"), null);
            dlg.setContentView(v);
            dlg.show();
            
            _server_text = (TextView) v.findViewById(ResourceUtil.getid("dyb_agreenment_text_view"));
            View back_btn = v.findViewById(ResourceUtil.getid("dyb_activity_return"));
            back_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    destroy();
                }
            });
            
            // The dialog is cached only after the view and back button are set up, so if any step
            // above throws, the exception is printed, _myDlg stays null and the next call tries to
            // build again.
            _myDlg = dlg;
            setData(SdkUtil.regNoticeWeb);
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
    
    // 设置描述数据
    private static void setData(String url)
    {
        // loading progress
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_get_agreenment")
            , ResourceUtil.getstring("login_sdk_message"), new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                }
            });
        
        _sSdkHttpTask = SdkHttpTask.doGet(DybSdkMatrix.getActivty(), _sSdkHttpTask, new SdkHttpListener()
        {
            
            @Override
            public void onResponse(String response)
            {
                if (response != null)
                {
                    // Html.fromHtml turns the markup into styled text, and LinkMovementMethod
                    // makes its links respond to taps inside the TextView.
                    _server_text.setText(Html.fromHtml(response));
                    _server_text.setClickable(false);
                    _server_text.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else
                {
                    // A null response leaves the text view unchanged and shows the request-failed
                    // tip instead.
                    SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_request_fail")));
                }
                ProgressUtil.dismiss(progress);
                _sSdkHttpTask = null;
            }
            
            @Override
            public boolean onCheckResponse(String response)
            {
                // Any non-null body is accepted as valid.
                return response != null ? true : false;
            }
            
            @Override
            public void onCancelled()
            {
                ProgressUtil.dismiss(progress);
                _sSdkHttpTask = null;
            }
        }, url);
    }
}
