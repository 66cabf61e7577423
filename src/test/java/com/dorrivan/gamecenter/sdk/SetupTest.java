/*
 * Robolectric test of DybSdkMatrix.init reading the app's manifest meta-data. It first runs init
 * with the meta-data taken away and checks that only a toast results. It then puts the meta-data
 * back, runs init on a new activity, and checks what DybCommonInfo holds and how SdkUtil signs a
 * request.
 */
package com.dorrivan.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /** A bad manifest only gives a tip; a good one fills DybCommonInfo and the sign key. */
    @Test
    public void initReadsTheManifestAndSigns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The package info comes from Robolectric's package manager shadow, and it is mutable, so
        // changes made here are what init sees when it reads the manifest.
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        Bundle metaData = app.metaData;
        // The original bundle is kept in metaData so the second half can put it back.
        app.metaData = null;
        DybSdkMatrix.init(activity, 2);
        assertEquals("SDK初始化：AndroidManifest 配置错误", ShadowToast.getTextOfLatestToast());
        // The activity was never kept, so init stopped at the configuration error.
        assertEquals(null, DybSdkMatrix.getActivty());

        app.metaData = metaData;
        // A new activity is built so the second init runs with the restored meta-data.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DybSdkMatrix.init(activity, 2);
        assertEquals("当前是测试模式，发布请切换为正式模式", ShadowToast.getTextOfLatestToast());
        DybCommonInfo info = DybCommonInfo.getCommonInfo();
        assertEquals(TestGame.APP_ID, info.getAppId());
        assertEquals(TestGame.APP_KEY, info.getAppKey());
        assertEquals("ch_demo", info.getChannel());
        assertEquals("sub_demo", info.getSubChannel());
        assertEquals(1, info.getPay_way());
        assertEquals(2, info.getPay_way_wx_pay());
        assertEquals(3, info.getPay_way_ali_pay());
        assertEquals(1, info.getPlatform());
        assertEquals("wx_demo_app", info.getWx_pay_app_id());
        // Signing joins time, fields and app key and hashes them with MD5, so time 1700000000 and
        // field name hash the string 1700000000name followed by APP_KEY.
        assertEquals(SdkUtil.encodeByMD5("1700000000" + "name" + TestGame.APP_KEY),
                SdkUtil.getSignInfo("1700000000", "name"));
    }
}
