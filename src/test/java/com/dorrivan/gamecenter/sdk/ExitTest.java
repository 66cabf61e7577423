/*
 * Robolectric tests of the exit dialog. Each test starts the game, logs in through TestGame, and
 * waits until the configuration has named the ad image, so the dialog's links and ad are in place.
 * showExit then opens the dialog with a listener that only records that exit() ran.
 */
package com.dorrivan.gamecenter.sdk;

import static com.dorrivan.gamecenter.sdk.TestGame.await;
import static com.dorrivan.gamecenter.sdk.TestGame.click;
import static com.dorrivan.gamecenter.sdk.TestGame.dialogWith;
import static com.dorrivan.gamecenter.sdk.TestGame.executeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.wxapi.PayEntryActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private Activity activity;
    private boolean exited;

    @Before
    public void setUp() throws Exception {
        activity = TestGame.start();
        executeLogin(activity);
        // The last image name becomes ad.png once the login's configuration is handled;
        // adImageKeptAcrossStarts relies on the file having been downloaded by then.
        await(() -> "ad.png".equals(DataUtil.getLastImg()));
    }

    private Dialog showExit() throws Exception {
        TestGame.later();
        // This lambda is the game's exit listener; it only sets exited, which leaveTheGame and
        // closeAndCancelLetItOpenAgain check.
        DybSdkMatrix.executeExit(activity, () -> exited = true);
        return dialogWith("dyb_exit_game");
    }

    /** The exit dialog's exit button reaches the game's exit() and lets go of the player. */
    @Test
    public void leaveTheGame() throws Exception {
        TestGame.registerByName(activity, "exit_player", "secret1");
        Dialog dialog = showExit();
        click(dialog, "dyb_exit_game");
        assertTrue(exited);
        assertFalse(dialog.isShowing());
        // After the exit, a pay call is refused with a not-logged-in toast, and it opens no new
        // dialog and starts no activity. This shows that exit has let go of the login.
        TestGame.later();
        Dialog last = ShadowDialog.getLatestDialog();
        DybSdkMatrix.executePay(activity, "Demo Game", 5, "Sword", 600, "order_after_exit", 1700000000,
                "callback_info", "notify_url", "s1", new PayTest.Payment(), PayEntryActivity.class);
        assertEquals("SDK支付错误：尚未登录SDK", ShadowToast.getTextOfLatestToast());
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The ad image is downloaded once and kept under its name; a later start downloads nothing. */
    @Test
    public void adImageKeptAcrossStarts() throws Exception {
        File image = new File(SdkUtil.getFullFilePath("ad.png"));
        assertTrue(image.length() > 0);
        // Once the file is deleted, any new download would recreate it; the assertFalse below
        // shows that none took place.
        image.delete();
        executeLogin(activity);
        // This is the dialog shown by the second login; no other dialog follows it once it closes.
        Dialog config = ShadowDialog.getLatestDialog();
        await(() -> !config.isShowing());
        assertEquals(config, ShadowDialog.getLatestDialog());
        assertFalse(image.exists());
        assertEquals("ad.png", DataUtil.getLastImg());
    }

    /** The bbs button and the ad open the server's links in a browser. */
    @Test
    public void bbsAndAdOpenLinks() throws Exception {
        Dialog dialog = showExit();
        click(dialog, "dyb_game_bbs");
        Intent bbs = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bbs.getAction());
        // Both links come from the server's configuration, which serves them under its own base
        // URL.
        assertEquals(TestGame.server.url() + "bbs", bbs.getDataString());
        click(dialog, "dyb_exit_layout");
        assertEquals(TestGame.server.url() + "ad", shadowOf(activity).getNextStartedActivity().getDataString());
        click(dialog, "btn_close_dlg");
    }

    /** Closing or cancelling the dialog lets it open again. */
    @Test
    public void closeAndCancelLetItOpenAgain() throws Exception {
        Dialog first = showExit();
        click(first, "btn_close_dlg");
        assertFalse(first.isShowing());
        Dialog second = showExit();
        assertTrue(second != first && second.isShowing());
        second.cancel();
        // cancel() runs the dialog's cancel handling through the main looper, so idling here lets
        // it finish before the dialog is asked for again.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog third = showExit();
        assertTrue(third != second && third.isShowing());
        // Neither closing nor cancelling reaches the game's exit listener.
        assertFalse(exited);
        click(third, "btn_close_dlg");
    }
}
