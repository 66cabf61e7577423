/*
 * Robolectric tests of guest play. The login dialog's guest button registers a guest and offers a
 * bind tip. From the tip, "enter game" logs the guest in, or the guest is bound to a phone. Each
 * flow starts with TestGame.executeLogin, whose returned Player gets an id when the SDK reports a
 * login, so the tests wait on that id.
 */
package com.dorrivan.gamecenter.sdk;

import static com.dorrivan.gamecenter.sdk.TestGame.askCode;
import static com.dorrivan.gamecenter.sdk.TestGame.await;
import static com.dorrivan.gamecenter.sdk.TestGame.click;
import static com.dorrivan.gamecenter.sdk.TestGame.dialogWith;
import static com.dorrivan.gamecenter.sdk.TestGame.executeLogin;
import static com.dorrivan.gamecenter.sdk.TestGame.text;
import static com.dorrivan.gamecenter.sdk.TestGame.type;
import static com.dorrivan.gamecenter.sdk.TestGame.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestGame.start();
    }

    /** "Guest" registers a guest, offers binding, and "enter game" logs the guest in. */
    @Test
    public void playAsGuest() throws Exception {
        enterAsNewGuest();
    }

    /** Taps "guest" on the login dialog, then "enter game" on the bind tip; returns the guest. */
    private TestGame.Player enterAsNewGuest() throws Exception {
        TestGame.Player player = executeLogin(activity);
        click(dialogWith("dyb_guest_login"), "dyb_guest_login");
        // The bind tip appears only after the server has created the guest, so the test polls for
        // it.
        await(() -> hasDialog("dyb_enter_game"));
        click(dialogWith("dyb_enter_game"), "dyb_enter_game");
        await(() -> player.id != 0);
        return player;
    }

    /** The bind tip shows at each guest login until "don't ask again" is ticked. */
    @Test
    public void bindTipUntilTicked() throws Exception {
        TestGame.Player first = enterAsNewGuest();

        TestGame.Player second = executeLogin(activity);
        click(dialogWith("dyb_guest_login"), "dyb_guest_login");
        // The tip dialog is found by its checkbox; ticking it before tapping enter game stores the
        // choice.
        Dialog tip = dialogWith("dyb_tip_cb");
        ((CheckBox) view(tip, "dyb_tip_cb")).setChecked(true);
        click(tip, "dyb_enter_game");
        await(() -> second.id != 0);

        TestGame.Player third = executeLogin(activity);
        click(dialogWith("dyb_guest_login"), "dyb_guest_login");
        // With the box ticked, no tip appears, so the guest is logged in straight away as the same
        // account as the first guest.
        await(() -> third.id != 0);
        assertEquals(first.id, third.id);
    }

    /** Binding the guest to a phone keeps its id; the phone then logs in. */
    @Test
    public void bindGuestToPhone() throws Exception {
        TestGame.Player guest = executeLogin(activity);
        click(dialogWith("dyb_guest_login"), "dyb_guest_login");
        await(() -> hasDialog("dyb_bind_phone"));
        click(dialogWith("dyb_bind_phone"), "dyb_bind_phone");
        Dialog form = dialogWith("dyb_get_verify");
        // The register form is reused for binding; its button reads "confirm binding".
        assertEquals("确认绑定", text(form, "dyb_register"));
        type(form, "et_input_name", "13900000005");
        askCode(form);
        // After askCode, the code is read back from the server, which records the last SMS code it
        // sent.
        type(form, "et_input_verify", TestGame.server.lastSmsCode());
        type(form, "et_input_password", "phone_pw1");
        ((CheckBox) view(form, "dyb_register_cb")).setChecked(true);
        click(form, "dyb_register");
        await(() -> guest.id != 0);

        TestGame.Player phone = executeLogin(activity);
        Dialog login = dialogWith("dyb_guest_login");
        // The bound phone number is now the saved account that fills the login dialog.
        assertEquals("13900000005", text(login, "et_input_name"));
        click(login, "dyb_login");
        await(() -> phone.id != 0);
        assertEquals(guest.id, phone.id);
    }

    /**
     * Turns dialogWith's AssertionError for a missing dialog into false, so await can keep
     * polling.
     */
    private static boolean hasDialog(String id) {
        try {
            dialogWith(id);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
