/*
 * Robolectric tests that drive the SDK's register, password-reset and agreement dialogs the way a
 * player would, through the TestGame helpers. Each test gets a fresh activity from setUp and opens
 * the login dialog with executeLogin. It then finds each form by a view id it holds, types into
 * and clicks views, and uses await to wait for answers that reach the main looper from background
 * HTTP threads. A test passes when the expected text shows in dyb_tv_error or the Player listener
 * gets a non-zero id; SMS codes are read back through TestGame.server.lastSmsCode().
 */
package com.dorrivan.gamecenter.sdk;

import static com.dorrivan.gamecenter.sdk.TestGame.askCode;
import static com.dorrivan.gamecenter.sdk.TestGame.await;
import static com.dorrivan.gamecenter.sdk.TestGame.click;
import static com.dorrivan.gamecenter.sdk.TestGame.dialogWith;
import static com.dorrivan.gamecenter.sdk.TestGame.executeLogin;
import static com.dorrivan.gamecenter.sdk.TestGame.registerByName;
import static com.dorrivan.gamecenter.sdk.TestGame.registerByPhone;
import static com.dorrivan.gamecenter.sdk.TestGame.text;
import static com.dorrivan.gamecenter.sdk.TestGame.type;
import static com.dorrivan.gamecenter.sdk.TestGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // TestGame.start clears the SDK's 2 s call guard and starts the server only while its
        // static field is null, so the server and the accounts it holds can outlive one test.
        activity = TestGame.start();
    }

    /** Registering with a phone needs the agreement and the right SMS code, which the SMS fills. */
    @Test
    public void registerWithPhone() throws Exception {
        TestGame.Player player = executeLogin(activity);
        click(dialogWith("dyb_user_register"), "dyb_user_register");
        Dialog form = dialogWith("dyb_get_verify");
        // Seven digits are too short for a phone number, and the error is read right after the
        // click with no await, so the SDK rejects it during the click without waiting on the
        // server.
        type(form, "et_input_name", "1380000");
        click(form, "dyb_get_verify");
        assertEquals("手机号码格式错误", text(form, "dyb_tv_error"));
        type(form, "et_input_name", "13800000001");
        askCode(form);
        type(form, "et_input_password", "phone_pw1");
        // Types whichever of 000000 and 111111 differs from the code just sent, so the code is
        // wrong for sure: a sent 000000 gives 111111, anything else gives 000000.
        type(form, "et_input_verify", "000000".equals(TestGame.server.lastSmsCode()) ? "111111" : "000000");
        click(form, "dyb_register");
        // With the agreement box still unticked, the register click stops at the agreement check,
        // and the wrong code is never looked at.
        assertEquals("请先同意用户协议", text(form, "dyb_tv_error"));
        ((CheckBox) view(form, "dyb_register_cb")).setChecked(true);
        click(form, "dyb_register");
        // The wrong code is only caught in the server's answer, so this waits for it instead of
        // asserting at once.
        await(() -> text(form, "dyb_tv_error").equals("验证码错误"));
        // Delivers an incoming SMS as the system would broadcast it, so the SDK's SMS receiver can
        // read the code out of the message body.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("您的验证码是" + TestGame.server.lastSmsCode() + "，5分钟内有效")}));
        // Runs the queued broadcast on the main looper so the verify field is filled before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver has pulled the six-digit code out of the SMS text and written it into
        // et_input_verify.
        assertEquals(TestGame.server.lastSmsCode(), text(form, "et_input_verify"));
        click(form, "dyb_register");
        // Player.onSuccess sets id only once the server has accepted the registration.
        await(() -> player.id != 0);
    }

    /** An SMS-DELIVER PDU from 10086 with a UCS-2 body, as the phone hands it to receivers. */
    private static byte[] smsPdu(String body) {
        // A 19-character body, such as the one in registerWithPhone (6 Chinese characters, 6
        // digits, 7 more characters), gives 38 bytes, and the last header byte carries that count.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x00, 0x00, 0x00, 0x00, (byte) text.length};
        // copyOf pads the head with zeros up to the full length, and arraycopy then writes the
        // body over those zeros just after the head.
        byte[] pdu = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    /** Registering an account and its checks: account format, matching passwords, a name taken. */
    @Test
    public void registerWithAccountName() throws Exception {
        // Registering name_user first makes the later attempt with the same name a duplicate on
        // the server.
        TestGame.Player first = registerByName(activity, "name_user", "secret1");
        assertTrue(first.id != 0);
        executeLogin(activity);
        click(dialogWith("dyb_normal_register"), "dyb_normal_register");
        // The account form is found by its second password field, which the phone form's lookups
        // in this class never use.
        Dialog form = dialogWith("et_input_password_verify");
        ((CheckBox) view(form, "dyb_register_cb")).setChecked(true);
        // A leading digit breaks the rule quoted in the expected message.
        type(form, "et_input_name", "1name_user");
        click(form, "dyb_register");
        assertEquals("账号须为6-20位字母、数字或下划线，并以字母开头", text(form, "dyb_tv_error"));
        type(form, "et_input_name", "name_user");
        type(form, "et_input_password", "secret1");
        type(form, "et_input_password_verify", "secret2");
        click(form, "dyb_register");
        // Both the name check and the password match are asserted at once after the click, so the
        // SDK makes them before any request.
        assertEquals("两次输入的密码不一致", text(form, "dyb_tv_error"));
        type(form, "et_input_password_verify", "secret1");
        click(form, "dyb_register");
        // Only the server knows the name is taken, hence the await.
        await(() -> text(form, "dyb_tv_error").equals("用户已存在"));
    }

    /** A phone account resets its password with an SMS code and is logged in. */
    @Test
    public void resetForgottenPassword() throws Exception {
        // Sets up a phone account for the reset to work on; registered.id is kept to compare with
        // after the reset.
        TestGame.Player registered = registerByPhone(activity, "13700000002", "old_pw1");
        TestGame.Player player = executeLogin(activity);
        click(dialogWith("dyb_find_password"), "dyb_find_password");
        Dialog form = dialogWith("dyb_get_verify");
        // The reset flow reuses the phone form, and here its submit button reads 确认修改.
        assertEquals("确认修改", text(form, "dyb_register"));
        type(form, "et_input_name", "13700000002");
        askCode(form);
        type(form, "et_input_verify", TestGame.server.lastSmsCode());
        type(form, "et_input_password", "new_pw1");
        ((CheckBox) view(form, "dyb_register_cb")).setChecked(true);
        click(form, "dyb_register");
        await(() -> player.id != 0);
        // The listener's id matching the registered one shows the reset logged in to the same
        // account.
        assertEquals(registered.id, player.id);

        TestGame.Player again = executeLogin(activity);
        Dialog login = dialogWith("dyb_guest_login");
        // The next login dialog is filled with the new password, so the SDK stored it after the
        // reset.
        assertEquals("new_pw1", text(login, "et_input_password"));
        click(login, "dyb_login");
        await(() -> again.id != 0);
    }

    /** The agreement link shows the server's agreement page. */
    @Test
    public void readUserAgreement() throws Exception {
        executeLogin(activity);
        click(dialogWith("dyb_normal_register"), "dyb_normal_register");
        click(dialogWith("dyb_register_agreement"), "dyb_register_agreement");
        Dialog agreement = dialogWith("dyb_agreenment_text_view");
        // The page text is loaded from the server, so the test waits until it holds 用户协议.
        await(() -> text(agreement, "dyb_agreenment_text_view").contains("用户协议"));
        click(agreement, "dyb_activity_return");
        // The return view closes the agreement dialog.
        assertTrue(!agreement.isShowing());
    }
}
