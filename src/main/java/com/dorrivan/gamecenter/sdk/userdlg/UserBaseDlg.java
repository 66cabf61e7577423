/*
 * Holds the shared phone-and-password form used by its subclasses: getAlerDlg builds one dialog,
 * wires its fields and buttons, registers an SMS receiver and creates the countdown timer and UI
 * handler, all kept in static fields. The buttons check input locally and then hand the phone,
 * password and code to the UserBaseDlgListener given to getAlerDlg, which does the network work.
 * When the server issues a code, the subclass stores its reference in _registerVerify and calls
 * startVerifyTimer, whose timer thread drives the button countdown through _handler. destroy must
 * follow a completed getAlerDlg, since it cancels _timer without a null check, and it releases the
 * dialog, receiver, timer, handler and listener.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面基类
 */
class UserBaseDlg
{
    private static final String TAG = "UserBaseDlg";
    
    /**
     * Reference returned by the server for the last code request; onBtnRegister refuses to submit
     * while it is null.
     */
    protected static String _registerVerify;
    
    /**
     * Seconds left before the code button is enabled again; the timer task counts it down, and it
     * is reset to 60 when the count ends or destroy runs.
     */
    protected static int _timeCount = 60;
    protected static Button _verify_btn;
    protected static Button _register_btn;
    protected static TextView _errorTip_text;
    private static EditText _name_eidt;
    private static EditText _verify_eidt;
    private static EditText _pwd_eidt;
    private static Button _delete_name_btn;
    private static Button _delete_pwd_btn;
    
    private static CheckBox _agreen_service_check;
    /**
     * Single shared dialog; while it is non-null, getAlerDlg only shows it again.
     */
    private static AlertDialog _myDlg;
    
    private static Timer _timer;
    private static Handler _handler;
    private static UserBaseDlgListener _listener;
    
    private static BroadcastReceiver _smsReceiver;
    
    protected static AlertDialog getAlerDlg(UserBaseDlgListener l)
    {
        // When the cached dialog is reused, the listener argument is ignored and the listener from
        // the first build stays in effect.
        if (_myDlg != null)
        {
            _myDlg.show();
            return _myDlg;
        }
        try
        {
            LayoutInflater inflate = DybSdkMatrix.getActivty().getLayoutInflater();
            View v = inflate.inflate(ResourceUtil.getlayout("dyb_user_sdk_register"), null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(DybSdkMatrix.getActivty());
            AlertDialog dlg = builder.create();
            // Zero spacing on all four sides lets the inflated layout fill the dialog with no
            // extra space around it.
            dlg.setView(v, 0, 0, 0, 0);
            
            _errorTip_text = (TextView) v.findViewById(ResourceUtil.getid("dyb_tv_error"));
            
            // edittext operation
            initEditText(v);
            initUserAgreement(v);
            initRegisterOperator(v);
            
            // Touches outside don't cancel the form; a cancel such as the back key goes to
            // onBtnCancel, which tears everything down and reopens the login dialog.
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
            
            // from sms server,get verify number;
            initSmsServer();
            
            _timer = new Timer();
            // Created on the calling thread, so its messages run there: the timer thread posts
            // what=0 to refresh the countdown text and what=1 to re-enable the button once the
            // count ends.
            _handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case 0:
                            _verify_btn.setText(_timeCount + "s后重新获取");
                            break;
                        case 1:
                            _verify_btn.setEnabled(true);
                            _verify_btn.setText("获取验证码");
                            break;
                    }
                }
            };
            // The dialog and listener are stored last, so a failure above returns null and leaves
            // _myDlg unset.
            _myDlg = dlg;
            _listener = l;
            return dlg;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    protected static void destroy()
    {
        if (_myDlg != null)
        {
            _myDlg.dismiss();
            _myDlg = null;
        }
        // The receiver was registered on the activity in initSmsServer and is unregistered from
        // the same activity.
        if(_smsReceiver != null)
        {
            DybSdkMatrix.getActivty().unregisterReceiver(_smsReceiver);
            _smsReceiver = null;
        }
        // Resetting the count here makes the next dialog start a full 60-second countdown, even if
        // the last one was cut short.
        _timeCount = 60;
        _timer.cancel();
        _timer = null;
        _handler = null;
        _listener = null;
    }
    
    //开始验证码倒数计时
    protected static void startVerifyTimer()
    {
        // countdown 
        _timer.cancel();
        // The earlier countdown is cancelled just above, and a cancelled java.util.Timer can't be
        // scheduled again, so each code request needs a fresh Timer.
        _timer = new Timer();
        // The task keeps its own timer and handler, because destroy() may null the fields while a
        // tick is running.
        final Timer timer = _timer;
        final Handler handler = _handler;
        // With delay 0 and period 1000 ms, the first tick runs at once and takes 60 to 59, and the
        // tick that takes 1 to 0 sends what=1, so the button returns after about 59 seconds and
        // the count goes back to 60.
        _timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                _timeCount--;
                Message message = Message.obtain();
                if (_timeCount < 1)
                {
                    message.what = 1;
                    timer.cancel();
                    _timeCount = 60;
                }
                else
                {
                    message.what = 0;
                }
                handler.sendMessage(message);
            }
        }, 0, 1000);
        // The button is disabled before the first message arrives, so it takes no further taps
        // while the countdown runs.
        _verify_btn.setEnabled(false);
        _verify_btn.setText(_timeCount + "s后重新获取");
        SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("login_sdk_verify_succend")));
    }
    
    /**
     * Used by both the back-key cancel and the login button; destroy runs first so the timer,
     * receiver and dialog are released before the login dialog opens.
     */
    private static void onBtnCancel()
    {
        destroy();
        UserLoginDlg.showLoginDlg();
    }

    // 验证
    private static void onBtnVerify()
    {
        // 验证手机号
        String name = "" + _name_eidt.getText();
        // SdkUtil.isPhoneNumber decides which numbers are accepted; a rejected number only shows
        // the error, and nothing is sent.
        if (!SdkUtil.isPhoneNumber(name))
        {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_mobleformat_error")));
        }
        else
        {
            //清空错误提示
            _errorTip_text.setText("");
            //向服务器发送验证信息
            _listener.onVerifyServer(name);
        }
    }

    // 注册
    private static void onBtnRegister()
    {
        // The checks run in a fixed order and the first failure sets its message and returns, so
        // with the box unchecked and a bad number only the agreement tip appears.
        if (!_agreen_service_check.isChecked())
        {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("login_sdk_agreenment_tip")));
            return;
        }
        
        String name = "" + _name_eidt.getText();
        String pwd = "" + _pwd_eidt.getText();
        
        if (!SdkUtil.isPhoneNumber(name))
        {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_mobleformat_error")));
            return;
        }
        
        if (!SdkUtil.isPassWord(pwd))
        {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_error")));
            return;
        }
        
        String verify = "" + _verify_eidt.getText();
        
        // The typed code is only checked for being non-empty here; _registerVerify is null until a
        // code request has returned a reference.
        if (_registerVerify == null || verify.isEmpty())
        {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_verify_code_error")));
            return;
        }
        //清空错误提示
        _errorTip_text.setText("");
        //向服务器发送注册信息
        _listener.onRegisterServer(name, pwd, verify);
    }
    
    /**
     * 描述 :初始化EditText事件
     * @param v
     */
    private static void initEditText(View v)
    {
        _name_eidt = (EditText) v.findViewById(ResourceUtil.getid("et_input_name"));
        _verify_eidt = (EditText) v.findViewById(ResourceUtil.getid("et_input_verify"));
        _pwd_eidt = (EditText) v.findViewById(ResourceUtil.getid("et_input_password"));
        
        _delete_name_btn = (Button) v.findViewById(ResourceUtil.getid("btn_dyb_delete_input_name"));
        _delete_pwd_btn = (Button) v.findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd"));
        
        _name_eidt.addTextChangedListener(new TextWatcher()
            {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                                
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // Hiding before each change and showing again afterwards only if text remains
                    // means that after any edit the clear button is visible only while the field
                    // has text.
                    _delete_name_btn.setVisibility(View.INVISIBLE);
                }
                
                @Override
                public void afterTextChanged(Editable s)
                {
                    String account = "" + _name_eidt.getText();
                    if(!account.isEmpty())
                    {
                        _delete_name_btn.setVisibility(View.VISIBLE);
                    }
                }
            });
        
            _pwd_eidt.addTextChangedListener(new TextWatcher()
            {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // Same rule as the name field: after any edit the password clear button shows
                    // only while the field has text.
                    _delete_pwd_btn.setVisibility(View.INVISIBLE);
                }
                
                @Override
                public void afterTextChanged(Editable s)
                {
                    String pwd = "" + _pwd_eidt.getText();
                    if(!pwd.isEmpty())
                    {
                        _delete_pwd_btn.setVisibility(View.VISIBLE);
                    }
                }
            });
        
            _delete_name_btn.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View arg0)
                {
                    _name_eidt.setText("");
                    _delete_name_btn.setVisibility(View.INVISIBLE);
                }
            });
            
            _delete_pwd_btn.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View arg0)
                {
                    _pwd_eidt.setText("");
                    _delete_pwd_btn.setVisibility(View.INVISIBLE);
                }
            });
    }
    
    //注册操作设置
    private static void initRegisterOperator(View v)
    {
        _verify_btn = (Button) v.findViewById(ResourceUtil.getid("dyb_get_verify"));
        _verify_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 验证手机号
                    onBtnVerify();
                }
            });
        
        _register_btn = (Button) v.findViewById(ResourceUtil.getid("dyb_register"));
        _register_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 注册账号
                    onBtnRegister();
                }
            });
        
        View login_btn = v.findViewById(ResourceUtil.getid("dyb_login"));
        login_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBtnCancel();
                }
            });
    }
    
    //用户协议设置
    private static void initUserAgreement(View v)
    {
        // onBtnRegister reads this box before any other check.
        _agreen_service_check = (CheckBox) v.findViewById(ResourceUtil.getid("dyb_register_cb"));
        View agreen_btn = v.findViewById(ResourceUtil.getid("dyb_register_agreement"));
        agreen_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the agreement dialog without dismissing this form.
                    UserAgreenmentDlg.showDlg();
                }
            });
    }

    //短信接收监听处理
    private static void initSmsServer()
    {
        // Fills the code field from incoming SMS with the first run of digits, so "code 1234,
        // valid 5 min" becomes "1234". Each message in one broadcast overwrites the field, so the
        // last one wins.
        _smsReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The SMS broadcast carries the raw PDUs under "pdus"; each one is decoded with
                // SmsMessage.createFromPdu.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object pdu : pdus)
                {
                    byte[] pdusms = (byte[]) pdu;
                    SmsMessage message = SmsMessage.createFromPdu(pdusms);
                    String content = message.getMessageBody();
                    Matcher m = Pattern.compile("[0-9]+").matcher(content);
                    // A message with no digits sets the field to an empty string.
                    content = m.find() ? m.group() : "";
                    _verify_eidt.setText(content);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Integer.MAX_VALUE asks for the highest priority among the receivers of this broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        DybSdkMatrix.getActivty().registerReceiver(_smsReceiver, filter);
    }
}
