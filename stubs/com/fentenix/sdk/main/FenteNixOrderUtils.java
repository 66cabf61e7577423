package com.fentenix.sdk.main;

import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

/**
 * Stand-in for the pay SDK's result check (the pay SDK can't be had here). A paid result's
 * signvalue is "data&sign=S" with S = MD5(data + platpkey).
 */
public class FenteNixOrderUtils {
    public static boolean checkPayResult(String signvalue, String platpkey) {
        if (signvalue == null || platpkey == null) {
            return false;
        }
        int at = signvalue.lastIndexOf("&sign=");
        if (at < 0) {
            return false;
        }
        String data = signvalue.substring(0, at);
        return SdkUtil.encodeByMD5(data + platpkey).equals(signvalue.substring(at + 6));
    }
}
