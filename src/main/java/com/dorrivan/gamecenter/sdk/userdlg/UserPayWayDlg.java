/*
 * Shows a payment-method dialog that is assembled through the nested Builder. Callers set a
 * listener for each of the two pay options and for cancel. create then inflates the layout in the
 * SDK activity with the NormalDialog style and connects each tap to its listener, passing the
 * dialog and a fixed code: 1 for the first option, 2 for the second, 3 for cancel. create returns
 * the dialog without showing it.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

/**
 * 支付方式选择对话框
 */
public class UserPayWayDlg extends Dialog {

    public UserPayWayDlg(Context context) {
        super(context);
    }

    public UserPayWayDlg(Context context, int theme) {
        super(context, theme);
    }

    protected UserPayWayDlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Collects the listeners; each setter returns the builder so calls can be chained before
     * create.
     */
    public static class Builder {
        private Context context;
        //以下为自定义控件的监听
        private DialogInterface.OnClickListener cancelClickListener;
        private DialogInterface.OnClickListener wxPayClickListener;
        private DialogInterface.OnClickListener aliPayClickListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWxPay(
                DialogInterface.OnClickListener listener) {
            this.wxPayClickListener = listener;
            return this;
        }

        public Builder setAliPay(
                DialogInterface.OnClickListener listener) {
            this.aliPayClickListener = listener;
            return this;
        }

        public Builder setCancel(
                DialogInterface.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }

        public UserPayWayDlg create() {
            // The dialog is built on the activity from DybSdkMatrix, not on the context passed to
            // the builder.
            final UserPayWayDlg dialog = new UserPayWayDlg(DybSdkMatrix.getActivty(), ResourceUtil.getstyle("NormalDialog"));
            // instantiate the dialog with the custom Theme
            LayoutInflater inflater = DybSdkMatrix.getActivty().getLayoutInflater();
            View layout = inflater.inflate(ResourceUtil.
                    getlayout("dyb_user_sdk_pay_way"), null);
            dialog.setContentView(layout);

            LinearLayout wx = layout.findViewById(ResourceUtil.getid("ll_wx"));
            wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requires setWxPay to have been called before the user taps; the listener
                    // gets code 1.
                    wxPayClickListener.onClick(dialog, 1);
                }
            });
            LinearLayout ali = layout.findViewById(ResourceUtil.getid("ll_ali"));
            ali.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requires setAliPay beforehand; the listener gets code 2.
                    aliPayClickListener.onClick(dialog, 2);
                }
            });
            ImageButton cancel = layout.findViewById(ResourceUtil.getid("ib_cancel"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 3 goes to the cancel listener; nothing here dismisses the dialog, so
                    // the listener has to close it.
                    cancelClickListener.onClick(dialog, 3);
                }
            });
            return dialog;
        }
    }
}
