package com.fentenix.interfaces.activity;

import android.app.Activity;

/**
 * Stand-in for the pay SDK's base activity (the pay SDK can't be had here).
 */
public class BaseActivity extends Activity {
}
