/*
 * Creates, updates and dismisses ProgressDialog windows for the SDK, catching and printing any
 * failure instead of throwing. Each show overload makes a dialog the user cannot cancel with back
 * or an outside touch. Each returns null if creation or display fails, so callers must allow a
 * null handle; setText and dismiss accept that null and do nothing.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
    /**
     * Title and message are plain strings here; the int overloads take resource ids and read the
     * message through context.getText.
     */
    public static ProgressDialog show(Context context, String title, String message) {
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ProgressDialog show(Context context, int title, int message) {
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(context.getText(message));
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setText(ProgressDialog dialog, String title, String message) {
        if (dialog == null) {
            return;
        }

        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog == null) {
            return;
        }

        // Only a dialog that is showing and still has a window gets dismissed, so a dialog already
        // closed is skipped; any exception from a window that has gone away is swallowed.
        if (dialog.isShowing() && (null != dialog.getWindow())) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Because the dialog is not cancelable, the listener fires only when code calls cancel() on
     * it, not on back or an outside touch.
     */
    public static ProgressDialog show(final Context context, final int title, final int message,
                                      final DialogInterface.OnCancelListener listener) {
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(context.getText(message));
            dialog.setCancelable(false);
            dialog.setOnCancelListener(listener);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null listener, title or message leaves the current one in place rather than clearing it.
     */
    public static void setText(final ProgressDialog dialog, final String title, final String message, DialogInterface.OnCancelListener onCancelListener) {
        if (dialog == null) {
            return;
        }

        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }

        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
    }
}
