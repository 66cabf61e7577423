/*
 * Handles the button on the install-QQ dialog: it closes the dialog, reports onPayFail with code 0
 * and an empty message for the current order ID, then finishes the activity.
 */
package com.fentenix.pay.channel.qqpay;

import android.content.DialogInterface;

/**
 * 未安装QQ
 **/


class PayFailDialogListener implements DialogInterface.OnClickListener {
    final QQWapPayActivity activity;

    PayFailDialogListener(QQWapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        dialogInterface.cancel();
        QQPayHandler.mCallback.onPayFail(activity.orderId, 0, "", null);
        activity.finish();
    }

}
