package com.dorrivan.gamecenter.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.stub.SdkServerStub;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** A game as the tests play it: an activity, the SDK set up on it, and the server stand-in. */
public final class TestGame {
    public static final String APP_ID = "gc_demo_app";
    public static final String APP_KEY = "gc_demo_key_7f3a9c";
    public static SdkServerStub server;

    /** The game's login listener: keeps what the SDK reports. */
    public static class Player implements DybSdkUserListener {
        public long id;
        public String token;

        @Override
        public void onSuccess(long id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    /** A new game activity with the SDK initialised against the server stand-in. */
    public static Activity start() throws Exception {
        if (server == null) {
            server = new SdkServerStub(APP_ID, APP_KEY).start();
            System.setProperty("dyb.sdk.server", server.url());
            System.setProperty("fentenix.pay.server", server.url() + "fentenix/");
        }
        // The SDK ignores a call within 2 s of the last one: each test starts as if time had passed.
        Field last = DybSdkMatrix.class.getDeclaredField("time_last");
        last.setAccessible(true);
        last.setLong(null, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DybSdkMatrix.init(activity, 0);
        return activity;
    }

    /** Runs the main looper until done holds (HTTP answers arrive from background threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getid(id));
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
