package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the pay SDK's dialog (the pay SDK can't be had here): a plain AlertDialog.
 */
public class CommonDialog {
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }
    }
}
