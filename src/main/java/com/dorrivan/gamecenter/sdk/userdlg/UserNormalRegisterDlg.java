/*
 * Builds and shows a sign-up dialog for an account name and password, and keeps every widget in
 * static fields that its methods share. showRegisterDlg inflates the layout, wires the inputs, the
 * agreement link and the buttons, then stores the dialog so destroy can dismiss it. A register tap
 * runs local checks in onBtnRegister, and if they pass, onRegisterServer sends the name and
 * password while a progress dialog shows. When user info comes back, the credentials are saved,
 * login success is reported and the dialog closes. Cancelling or pressing the login button closes
 * this dialog and opens the login dialog, so showRegisterDlg must run before any handler can fire.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybNormalUserInfoListener;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 * 不匹配手机的注册
 *
 */
public class UserNormalRegisterDlg {
    /***
     * 同意用户协议勾选框
     */
    private static CheckBox _agreen_service_check;
    /**
     * 账号、密码、密码确认输入，清除输入按钮
     */
    private static Button _delete_name_btn, _delete_pwd_btn, _delete_pwd_confirm_btn;
    /**
     * The three input fields; initEditText assigns them and onBtnRegister reads them, so they
     * always refer to the most recently shown dialog.
     */
    private static EditText _name_eidt, _pwd_eidt, _pwd_confirm;

    /**
     * Error line shared by the local checks in onBtnRegister and the server callback; it is
     * cleared to empty once the local checks pass.
     */
    protected static TextView _errorTip_text;
    protected static Button _register_btn;
    /**
     * The dialog shown last, kept so destroy can dismiss it; it is set back to null there, which
     * makes a second destroy do nothing.
     */
    private static AlertDialog _myDlg;

    /**
     * Inflates the layout with the activity held by DybSdkMatrix and binds all fields and
     * listeners before calling show, so every handler is in place before the user can type or tap.
     */
    public static void showRegisterDlg() {
        //注册布局
        LayoutInflater layoutInflater = DybSdkMatrix.getActivty().getLayoutInflater();
        View view = layoutInflater.inflate(ResourceUtil
                .getlayout("dyb_user_sdk_normal_register"), null);
        //注册窗口
        AlertDialog dialog = new AlertDialog.Builder(DybSdkMatrix.getActivty())
                .create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog with no extra
        // padding.
        dialog.setView(view, 0, 0, 0, 0);

        //提示
        _errorTip_text = (TextView) view
                .findViewById(ResourceUtil.getid("dyb_tv_error"));
        //设置内容
        initEditText(view);
        //用户协议
        initUserAgreement(view);
        //注册和返回登陆的布局
        initRegisterOperator(view);
        // Outside taps are ignored, so the dialog closes only through back (cancel), the login
        // button or a successful registration.
        dialog.setCanceledOnTouchOutside(false);
        // A back press cancels the dialog and is routed through onBtnCancel, which has the same
        // effect as the login button: close this dialog and reopen login.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBtnCancel();
            }
        });
        dialog.show();
        // Stored after show, so destroy can reach the dialog only once it is visible.
        _myDlg = dialog;
    }

    /***
     * 设置输入框
     *
     * @param view
     */
    private static void initEditText(View view) {
        //账号、密码、确认密码输入框
        _name_eidt = (EditText) view
                .findViewById(ResourceUtil.getid("et_input_name"));
        _pwd_eidt = (EditText) view
                .findViewById(ResourceUtil.getid("et_input_password"));
        _pwd_confirm = (EditText) view
                .findViewById(ResourceUtil.getid("et_input_password_verify"));
        //清除内容按钮
        _delete_name_btn = (Button) view
                .findViewById(ResourceUtil.getid("btn_dyb_delete_input_name"));
        _delete_pwd_btn = (Button) view
                .findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd"));
        _delete_pwd_confirm_btn = (Button) view.findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd_verify"));
        //输入框监听，有内容时显示清除按钮
        _name_eidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // The clear button is hidden before every edit, and afterTextChanged shows it
                // again only if text remains; for example, deleting the single character "a" hides
                // it and leaves it hidden because the field is then empty.
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Appending "" turns the field's Editable content into a String so it can be
                // tested for emptiness.
                String account = _name_eidt.getText() + "";
                if (!account.isEmpty()) {
                    _delete_name_btn.setVisibility(View.VISIBLE);
                }
            }

        });

        // Same hide-then-show pattern as the name field, applied to the password clear button.
        _pwd_eidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                _delete_pwd_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = _pwd_eidt.getText() + "";
                if (!account.isEmpty()) {
                    _delete_pwd_btn.setVisibility(View.VISIBLE);
                }
            }

        });

        // Same pattern again for the confirm-password field and its clear button.
        _pwd_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                _delete_pwd_confirm_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = _pwd_confirm.getText() + "";
                if (!account.isEmpty()) {
                    _delete_pwd_confirm_btn.setVisibility(View.VISIBLE);
                }
            }

        });
        //输入框按钮(清除内容)监听
        _delete_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") also fires the watcher, which hides the button; the explicit hide
                // that follows leaves the same state either way.
                _name_eidt.setText("");
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }
        });
        _delete_pwd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _pwd_eidt.setText("");
                _delete_pwd_btn.setVisibility(View.INVISIBLE);
            }
        });

        _delete_pwd_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pwd_confirm.setText("");
                _delete_pwd_confirm_btn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 用户同意协议选择和监听
     *
     * @param view
     */
    private static void initUserAgreement(View view) {
        //用户同意协议
        _agreen_service_check = (CheckBox) view
                .findViewById(ResourceUtil.getid("dyb_register_cb"));
        //设置用户协议点击监听
        view.findViewById(ResourceUtil.getid("dyb_register_agreement"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Opens the agreement dialog; the checkbox itself is read only when
                        // register is pressed.
                        UserAgreenmentDlg.showDlg();
                    }
                });
    }

    /**
     * 注册和返回登陆操作
     *
     * @param view
     */
    private static void initRegisterOperator(View view) {
        _register_btn = (Button) view.findViewById(ResourceUtil.getid("dyb_register"));
        _register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBtnRegister();
            }
        });
        view.findViewById(ResourceUtil.getid("dyb_login")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The "back to login" button shares onBtnCancel with the back press.
                onBtnCancel();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, so only one message shows: agreement,
     * then account format, then the format of both passwords, then whether they match. For
     * example, with the box ticked, a valid account, and two passwords that each pass the format
     * check but differ, the not-same message appears.
     */
    private static void onBtnRegister() {
        if (!_agreen_service_check.isChecked()) {
            _errorTip_text
                    .setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring(
                            "login_sdk_agreenment_tip")));
            return;
        }
        String account = _name_eidt.getText() + "";
        String pwd = _pwd_eidt.getText() + "";
        String pwd_confim = _pwd_confirm.getText() + "";

        if (!SdkUtil.isAccount(account)) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_account_error")));
            return;
        }
        if (!SdkUtil.isPassWord(pwd) || !SdkUtil.isPassWord(pwd_confim)) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_error")));
            return;
        }
        if (!pwd.equals(pwd_confim)) {
            _errorTip_text.setText(DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_not_same")));
            return;
        }
        // Clears any earlier message before the request starts.
        _errorTip_text.setText("");
        onRegisterServer(account, pwd);
    }

    private static void onBtnCancel() {

        // The dialog is destroyed first, so the login dialog is not stacked on top of it.
        destroy();
        UserLoginDlg.showLoginDlg();
    }

    /**
     * 销毁
     */
    private static void destroy() {
        if (_myDlg != null) {
            _myDlg.dismiss();
            _myDlg = null;
        }
    }

    /**
     * Cancelling the progress dialog asks the task to cancel. A non-null result saves the
     * credentials, writes the entered name into the returned info, reports login success and
     * closes the dialog. A null result shows the parsed server error and leaves the dialog open
     * for another try.
     */
    private static void onRegisterServer(final String name, final String pwd) {
        final DybNormalRegisterInfoTask infoTask = DybNormalRegisterInfoTask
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

        infoTask.doRegisterVerify(DybSdkMatrix.getActivty(),
                SdkUtil.normalRegisterMobileWeb,
                name, pwd,
                new DybNormalUserInfoListener() {

                    @Override
                    public void onGotUserInfo(DybUserInfo info) {
                        // Progress is dismissed before either branch, so it never stays up after a
                        // reply.
                        ProgressUtil.dismiss(progress);

                        if (info != null) {
                            DataUtil.saveUserData(name, pwd, true);
                            info.setName(name);
                            DybSdkMatrix.onUserLoginSuccess(info);
                            // Closes through destroy and not onBtnCancel, so after a successful
                            // registration the login dialog is not reopened.
                            UserNormalRegisterDlg.destroy();
                        } else {
                            _errorTip_text.setText(ParseUtil
                                    .getResponseError());
                        }
                    }

                });
    }
}
