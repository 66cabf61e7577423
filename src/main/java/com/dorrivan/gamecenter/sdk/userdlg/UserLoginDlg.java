/*
 * Shows the login dialog and runs every sign-in path from it: account login, guest login with
 * automatic guest registration, and the switches to the find-password and register dialogs. All
 * state lives in static fields, so one dialog instance is assumed. showLoginDlg wires the views,
 * then DataUtil.init and setUserStatue(0) fill the form from saved account slot 0, and a dropdown
 * of saved accounts loads the chosen slot into the fields. Server requests go through
 * DybUserLoginInfoTask behind a cancellable progress dialog. On success the credentials are saved,
 * DybSdkMatrix is notified and the dialog closes; on failure the server error appears in
 * _errorTip_text.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.userment.DybUserLoginInfoListener;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.OptionsAdapter;
import com.dorrivan.gamecenter.sdk.utils.OptionsListener;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ProgressUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

public class UserLoginDlg {

    private static final String TAG = "UserLoginDlg";

    private static AlertDialog _myDlg;
    /**
     * Built lazily on first use of the dropdown and reused; destroy drops it so the next dialog
     * builds one against its own anchor view.
     */
    private static PopupWindow _select_popupview;
    /**
     * Anchor row for the dropdown; its width also sizes the popup.
     */
    private static RelativeLayout _select_linear;
    private static EditText _name_eidt;
    private static EditText _pwd_eidt;
    private static Button _delete_name_btn;
    private static Button _delete_pwd_btn;
    private static CheckBox cb_remember;
    private static TextView _errorTip_text;

    /**
     * Mirrors the remember checkbox through its listener and is passed to DataUtil.saveUserData
     * after a successful account login; it starts true and, being static, keeps its value across
     * dialogs.
     */
    private static boolean isRemember = true;
    /**
     * Credentials of the most recent onLoginServer call; the login callback reads these rather
     * than its parameters.
     */
    private static String loginUsername;
    private static String loginPwd;

    /**
     * Returns the shown dialog, or null if inflating or wiring failed; the exception is printed,
     * not thrown.
     */
    public static AlertDialog showLoginDlg() {
        try {
            View dlgView = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_login"), null);
            AlertDialog loginDlg = new AlertDialog.Builder(DybSdkMatrix.getActivty()).create();
            loginDlg.setView(dlgView, 0, 0, 0, 0);
            // Views are looked up before any listener or setUserStatue can touch them.
            _errorTip_text = ((TextView) dlgView.findViewById(ResourceUtil.getid("dyb_tv_error")));
            _select_linear = (RelativeLayout) dlgView.findViewById(ResourceUtil.getid("dyb_login_unrl"));
            initEditText(dlgView);
            //绑定按钮功能
            dlgView.findViewById(ResourceUtil.getid("dyb_login")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnLogin();
                }
            });
            dlgView.findViewById(ResourceUtil.getid("dyb_guest_login")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnGuestLogin();
                }
            });
            dlgView.findViewById(ResourceUtil.getid("dyb_find_password")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnFindPwd();
                }
            });
            dlgView.findViewById(ResourceUtil.getid("dyb_user_register")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnPhoneRegister();
                }
            });
            dlgView.findViewById(ResourceUtil.getid("dyb_normal_register")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnNormalRegister();
                }
            });

            // Not cancelable, so the back key cannot close it; it closes only after a successful
            // login or a switch to another dialog.
            loginDlg.setCancelable(false);
            loginDlg.show();
            _myDlg = loginDlg;
            // DataUtil.init must run before setUserStatue, which reads the saved slots.
            DataUtil.init();
            setUserStatue(0);

            return loginDlg;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Also dismisses the popup and nulls it, because the popup is tied to this dialog's views.
     */
    private static void destroy() {
        if (_myDlg != null) {
            _myDlg.dismiss();
            _myDlg = null;
        }
        if (_select_popupview != null) {
            _select_popupview.dismiss();
            _select_popupview = null;
        }
    }

    /**
     * Loads slot ind into the fields. The locals shadow the static fields of the same name, which
     * stay untouched here. An empty name checks remember. A saved password that fails
     * SdkUtil.isPassWord is not shown and unchecks remember, which updates isRemember through the
     * checkbox listener. A valid password leaves the checkbox as it was.
     */
    private static void setUserStatue(int ind) {
        String loginUsername = DataUtil.getUserName(ind);
        String loginPwd = DataUtil.getUserPwd(ind);
        if (loginUsername.isEmpty()) {
            cb_remember.setChecked(true);
        } else {
            if (!SdkUtil.isPassWord(loginPwd)) {
                loginPwd = "";
                cb_remember.setChecked(false);
            }
        }
        _name_eidt.setText(loginUsername);
        _pwd_eidt.setText(loginPwd);
    }

    private static void onBtnPopupView() {
        int number = DataUtil.getAllUserNumber();
        // With no saved accounts a toast is shown instead of an empty list.
        if (number < 1) {
            SdkUtil.tip(DybSdkMatrix.getActivty(), DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_user_logined_emptey")));
            return;
        }
        if (_select_popupview == null) {
            initPopuView();
        }
        // Offsets 5 and -1 pair with the popup width of anchor width minus 10 set in initPopuView:
        // for a 600 px row the list is 590 px wide and starts 5 px in, leaving 5 px on each side.
        _select_popupview.showAsDropDown(_select_linear, 5, -1);
    }

    private static void onBtnLogin() {
        // Appending "" turns the Editable into a String.
        final String loginUn = _name_eidt.getText() + "";
        final String pwd = _pwd_eidt.getText() + "";
        if (loginUn.isEmpty()) {
            _errorTip_text.setText("用户名不能为空");
            return;
        }
        // The password format is checked locally before any request is made.
        if (!SdkUtil.isPassWord(pwd)) {
            String errorStr = DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_web_passform_error"));
            _errorTip_text.setText(errorStr);
            return;
        }
        _errorTip_text.setText("");
        String name = DataUtil.getGuestName();
        // Typing the saved guest name and password counts as a guest login and takes the same
        // branch as the guest button; any other pair, even the guest name with another password,
        // is an account login.
        if (name != null && name.compareTo(loginUn) == 0) {
            String pw = DataUtil.getGuestPwd();
            if (pw.compareTo(pwd) == 0) {
                //游客身份登录
                if (DataUtil.isGuestTip()) {
                    // 提示用户应该去绑定自己避免数据丢失
                    destroy();
                    UserBindTipDlg.showTipDlg();
                } else {
                    UserLoginDlg.onLoginServer(loginUn, pwd, true);
                }
                return;
            }
        }
        //普通登录
        UserLoginDlg.onLoginServer(loginUn, pwd, false);
    }

    /**
     * With no guest stored yet, onGuestRegisterServer creates one and then calls back here, so the
     * second pass takes the else branch.
     */
    private static void onBtnGuestLogin() {
        final String guestName = DataUtil.getGuestName();
        if (guestName == null) {
            UserLoginDlg.onGuestRegisterServer();
        } else {
            // When DataUtil.isGuestTip is true, the login dialog is closed and the bind prompt is
            // shown instead of logging in.
            if (DataUtil.isGuestTip()) {
                // 提示用户应该去绑定自己避免数据丢失
                destroy();
                UserBindTipDlg.showTipDlg();
            } else {
                UserLoginDlg.onLoginServer(guestName, DataUtil.getGuestPwd(), true);
            }
        }
    }

    /**
     * Each switch closes this dialog, popup included, before the other dialog is shown.
     */
    private static void onBtnFindPwd() {
        destroy();
        UserFindPwdDlg.showRegisterDlg();
    }

    private static void onBtnPhoneRegister() {
        destroy();
        UserRegisterDlg.showRegisterDlg();
    }

    private static void onBtnNormalRegister() {
        destroy();
        UserNormalRegisterDlg.showRegisterDlg();
    }

    private static void initEditText(View dlgView) {
        _name_eidt = (EditText) dlgView.findViewById(ResourceUtil.getid("et_input_name"));
        _pwd_eidt = (EditText) dlgView.findViewById(ResourceUtil.getid("et_input_password"));
        _delete_name_btn = (Button) dlgView.findViewById(ResourceUtil.getid("btn_dyb_delete_input_name"));
        _delete_pwd_btn = (Button) dlgView.findViewById(ResourceUtil.getid("btn_dyb_delete_input_pwd"));
        cb_remember = (CheckBox) dlgView.findViewById(ResourceUtil.getid("cb_remember"));

        // beforeTextChanged hides the clear button on every edit and afterTextChanged shows it
        // again only if text remains, so the button is visible exactly when the field is non-empty
        // after an edit.
        _name_eidt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String loginUn = _name_eidt.getText() + "";
                if (!loginUn.isEmpty()) {
                    _delete_name_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        _pwd_eidt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                _delete_pwd_btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String loginPwd = _pwd_eidt.getText() + "";
                if (!loginPwd.isEmpty()) {
                    _delete_pwd_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        _delete_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _name_eidt.setText("");
                _delete_name_btn.setVisibility(View.INVISIBLE);
            }
        });

        _delete_pwd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pwd_eidt.setText("");
                _delete_pwd_btn.setVisibility(View.INVISIBLE);

            }
        });

        dlgView.findViewById(ResourceUtil.getid("btn_dyb_popup_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnPopupView();
            }
        });

        // This listener is the only place isRemember changes, and it also fires for the setChecked
        // calls in setUserStatue.
        cb_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRemember = isChecked;
                Log.e("UserLogin", "isChecked:" + String.valueOf(isChecked));
            }
        });

    }

    /**
     * Must run after the dialog is laid out, because _select_linear.getWidth() is 0 before layout;
     * onBtnPopupView calls it on the first tap, by which time the row has been measured.
     */
    private static void initPopuView() {
        View dlgView = DybSdkMatrix.getActivty().getLayoutInflater().inflate(ResourceUtil.getlayout("dyb_user_sdk_option"), null);
        ListView lv_items = (ListView) dlgView.findViewById(ResourceUtil.getid("list_items"));
        lv_items.setFocusableInTouchMode(true);
        lv_items.setAdapter(new OptionsAdapter(DybSdkMatrix.getActivty(), new OptionsListener() {
            @Override
            public void onDeleteItem(int ind) {
                // Closes the popup once the last saved account is deleted.
                if (DataUtil.getAllUserNumber() < 1) {
                    _select_popupview.dismiss();
                }
            }

            @Override
            public void onClickItem(int ind) {
                _select_popupview.dismiss();
                // Fills the fields from the picked slot, using the same rules as the initial fill.
                UserLoginDlg.setUserStatue(ind);
            }
        }));

        // The width is the anchor width minus 10 px and the height a fixed 260 px; passing true
        // makes the popup focusable so the list receives input.
        _select_popupview = new PopupWindow(dlgView, _select_linear.getWidth() - 10, 260, true);
        _select_popupview.setOutsideTouchable(true);
        _select_popupview.setBackgroundDrawable(new ColorDrawable(0xff));
    }

    private static void onLoginServer(final String username, final String pwd, boolean isGuest) {
        loginUsername = username;
        loginPwd = pwd;
        // Cancelling the progress dialog aborts this task.
        final DybUserLoginInfoTask loginTask = DybUserLoginInfoTask.newInstance();
        ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_title"), ResourceUtil.getstring("login_sdk_message"), new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginTask != null) {
                    loginTask.doCancel();
                }
            }
        });
        loginTask.doUserlogin(DybSdkMatrix.getActivty(), SdkUtil.loginWeb, username, pwd, new DybUserLoginInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
                ProgressUtil.dismiss(progress);
                // On success the typed name overrides the name in info and the remember flag
                // decides what DataUtil saves; on failure the dialog stays open with the server
                // error.
                if (info != null) {
                    DataUtil.saveUserData(loginUsername, loginPwd, isRemember);
                    info.setName(loginUsername);
                    DybSdkMatrix.onUserLoginSuccess(info);
                    destroy();
                } else {
                    String errorStr = ParseUtil.getResponseError();
                    _errorTip_text.setText(errorStr);
                }
            }
        });
    }

    /**
     * Creates a guest account on the server, behind a cancellable progress dialog.
     */
    private static void onGuestRegisterServer() {
        final DybUserLoginInfoTask registerTask = DybUserLoginInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(DybSdkMatrix.getActivty(), ResourceUtil.getstring("login_sdk_guest_title"), ResourceUtil.getstring("login_sdk_message"), new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (registerTask != null) {
                    registerTask.doCancel();
                }
            }
        });
        registerTask.doGuestRegister(DybSdkMatrix.getActivty(), SdkUtil.registerWeb, new DybUserLoginInfoListener() {
            @Override
            public void onGotUserInfo(DybUserInfo info) {
                ProgressUtil.dismiss(progress);
                if (info != null) {
                    //注册成功
                    String username = info.getName();
                    String pwd = info.getPwd();
                    SdkUtil.log(TAG, "name is :" + username);
                    DataUtil.saveGuestData(username, pwd);
                    onBtnGuestLogin();
                } else {
                    String errorStr = ParseUtil.getResponseError();
                    _errorTip_text.setText(errorStr);
                }

            }
        });
    }
}
