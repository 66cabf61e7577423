/*
 * Robolectric tests of account login. Accounts are created through TestGame.registerByName, and
 * afterwards the login dialog opens filled with the newest one. The checks run on the dialog's
 * fields and its error line dyb_tv_error, on the saved-account list in DataUtil, and on the id and
 * token that the game's Player receives.
 */
package com.dorrivan.gamecenter.sdk;

import static com.dorrivan.gamecenter.sdk.TestGame.await;
import static com.dorrivan.gamecenter.sdk.TestGame.click;
import static com.dorrivan.gamecenter.sdk.TestGame.dialogWith;
import static com.dorrivan.gamecenter.sdk.TestGame.executeLogin;
import static com.dorrivan.gamecenter.sdk.TestGame.registerByName;
import static com.dorrivan.gamecenter.sdk.TestGame.text;
import static com.dorrivan.gamecenter.sdk.TestGame.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userdlg.UserLoginDlg;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestGame.start();
    }

    /** The saved account fills the login dialog, and logging in reports its id and token. */
    @Test
    public void loginWithSavedAccount() throws Exception {
        TestGame.Player registered = registerByName(activity, "login_user", "secret1");
        TestGame.Player player = executeLogin(activity);
        // dialogWith finds the showing dialog that contains the given view id; dyb_guest_login
        // marks the login dialog.
        Dialog login = dialogWith("dyb_guest_login");
        assertEquals("login_user", text(login, "et_input_name"));
        assertEquals("secret1", text(login, "et_input_password"));
        click(login, "dyb_login");
        await(() -> player.id != 0);
        assertEquals(registered.id, player.id);
        // Each login yields a fresh token for the same id.
        assertNotEquals(registered.token, player.token);
    }

    /** Login checks: an empty name, a short password, an unknown name and a wrong password. */
    @Test
    public void loginErrorsShowInTheDialog() throws Exception {
        registerByName(activity, "pass_user", "secret1");
        TestGame.Player player = executeLogin(activity);
        Dialog login = dialogWith("dyb_guest_login");
        type(login, "et_input_name", "");
        click(login, "dyb_login");
        // The empty-name and short-password errors show at once, so they are checked without
        // waiting. The wrong-password and unknown-name messages arrive later and are awaited.
        assertEquals("用户名不能为空", text(login, "dyb_tv_error"));
        type(login, "et_input_name", "pass_user");
        type(login, "et_input_password", "abc");
        click(login, "dyb_login");
        // abc has three characters, below the six-character minimum that the message states.
        assertEquals("密码须为6-32位字母、数字或下划线", text(login, "dyb_tv_error"));
        type(login, "et_input_password", "secret2");
        click(login, "dyb_login");
        await(() -> text(login, "dyb_tv_error").equals("密码错误"));
        type(login, "et_input_name", "nobody_here");
        click(login, "dyb_login");
        await(() -> text(login, "dyb_tv_error").equals("用户不存在"));
        // None of the failed attempts reaches the Player, so its id stays 0.
        assertEquals(0, player.id);
    }

    /** At most five accounts are kept, newest first; the popup picks and deletes them. */
    @Test
    public void savedAccountsPopup() throws Exception {
        for (int i = 1; i <= 6; i++) {
            registerByName(activity, "acct_" + i, "secret" + i);
        }
        executeLogin(activity);
        Dialog login = dialogWith("dyb_guest_login");
        // Six registrations keep five, acct_6 down to acct_2 with the newest first; acct_1 is
        // dropped.
        assertEquals(5, DataUtil.getAllUserNumber());
        assertEquals("acct_6", DataUtil.getUserName(0));
        assertEquals("acct_2", DataUtil.getUserName(4));

        click(login, "btn_dyb_popup_user");
        // The popup is held in a private static field of UserLoginDlg, which is why reflection and
        // get(null) are used.
        Field field = UserLoginDlg.class.getDeclaredField("_select_popupview");
        field.setAccessible(true);
        View popup = ((PopupWindow) field.get(null)).getContentView();
        ListView list = popup.findViewById(ResourceUtil.getid("list_items"));
        ListAdapter adapter = list.getAdapter();
        // Deleting row 0 removes acct_6, which leaves acct_5, acct_4 and so on. Row 1 is therefore
        // acct_4, and tapping it fills both fields.
        adapter.getView(0, null, list).findViewById(ResourceUtil.getid("dyb_item_del")).performClick();
        adapter.getView(1, null, list).findViewById(ResourceUtil.getid("dyb_listitem_relativeLayout")).performClick();
        assertEquals("acct_4", text(login, "et_input_name"));
        assertEquals("secret4", text(login, "et_input_password"));

        // Reloading from storage shows the deletion was saved: four accounts remain, acct_5 to
        // acct_2. Picking acct_4 did not move it to the front.
        DataUtil.destroy();
        DataUtil.init();
        assertEquals(4, DataUtil.getAllUserNumber());
        assertEquals("acct_5", DataUtil.getUserName(0));
        assertEquals("acct_2", DataUtil.getUserName(3));
    }

    /** Login without UI registers the game's player first, then logs the same one in. */
    @Test
    public void loginWithoutUiFallsBackToRegister() throws Exception {
        TestGame.later();
        TestGame.Player first = new TestGame.Player();
        // Both calls pass the same third argument, openid_42, so the second login finds the
        // account that the first created.
        DybSdkMatrix.executeLogin(activity, first, "openid_42");
        await(() -> first.id != 0);
        TestGame.later();
        TestGame.Player again = new TestGame.Player();
        DybSdkMatrix.executeLogin(activity, again, "openid_42");
        await(() -> again.id != 0);
        assertEquals(first.id, again.id);
    }
}
