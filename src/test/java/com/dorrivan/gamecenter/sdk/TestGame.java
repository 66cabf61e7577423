package com.dorrivan.gamecenter.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.stub.SdkServerStub;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
        later();
        if (server == null) {
            server = new SdkServerStub(APP_ID, APP_KEY).start();
            System.setProperty("dyb.sdk.server", server.url());
            System.setProperty("fentenix.pay.server", server.url() + "fentenix/");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DybSdkMatrix.init(activity, 0);
        return activity;
    }

    /** The SDK ignores a call within 2 s of the last one: go on as if that time had passed. */
    public static void later() throws Exception {
        Field last = DybSdkMatrix.class.getDeclaredField("time_last");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** executeLogin as a game calls it; returns the listener that the SDK reports to. */
    public static Player executeLogin(Activity activity) throws Exception {
        later();
        Player player = new Player();
        DybSdkMatrix.executeLogin(activity, player);
        return player;
    }

    /** The newest dialog on screen that holds a view with this id. */
    public static Dialog dialogWith(String id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && view(shown.get(i), id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    /** Registers an account through the login dialog's account form; returns its player. */
    public static Player registerByName(Activity activity, String name, String pwd) throws Exception {
        Player player = executeLogin(activity);
        click(dialogWith("dyb_normal_register"), "dyb_normal_register");
        Dialog form = dialogWith("et_input_password_verify");
        type(form, "et_input_name", name);
        type(form, "et_input_password", pwd);
        type(form, "et_input_password_verify", pwd);
        ((CheckBox) view(form, "dyb_register_cb")).setChecked(true);
        click(form, "dyb_register");
        await(() -> player.id != 0);
        return player;
    }

    /** Registers a phone account through the login dialog's phone form; returns its player. */
    public static Player registerByPhone(Activity activity, String phone, String pwd) throws Exception {
        Player player = executeLogin(activity);
        click(dialogWith("dyb_user_register"), "dyb_user_register");
        Dialog form = dialogWith("dyb_get_verify");
        type(form, "et_input_name", phone);
        askCode(form);
        type(form, "et_input_verify", server.lastSmsCode());
        type(form, "et_input_password", pwd);
        ((CheckBox) view(form, "dyb_register_cb")).setChecked(true);
        click(form, "dyb_register");
        await(() -> player.id != 0);
        return player;
    }

    /** Taps "get code" on a phone form and waits for the code to be sent. */
    public static void askCode(Dialog form) throws Exception {
        click(form, "dyb_get_verify");
        await(() -> !view(form, "dyb_get_verify").isEnabled());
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
