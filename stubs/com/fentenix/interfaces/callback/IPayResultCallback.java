package com.fentenix.interfaces.callback;

/**
 * Stand-in for the pay SDK's result callback to the game (the pay SDK can't be had here). Codes: 0
 * paid (signvalue to check), 4 order placed, anything else a failure.
 */
public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
