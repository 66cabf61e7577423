/*
 * Runs ExampleGame end to end under Robolectric. It starts an SdkServerStub and points both the
 * SDK and the pay SDK at it through system properties. It then registers, logs in, buys and exits
 * by tapping views in the SDK's own dialogs. Each stage goes through step(), whose pause keeps
 * consecutive SDK calls apart. Robolectric records activities the SDK starts but does not launch
 * them, so the test builds the QQ-wallet activity from the recorded intent and plays QQ's part by
 * hand.
 */
package com.dorrivan.gamecenter.example;

import static com.dorrivan.gamecenter.sdk.TestGame.await;
import static com.dorrivan.gamecenter.sdk.TestGame.click;
import static com.dorrivan.gamecenter.sdk.TestGame.dialogWith;
import static com.dorrivan.gamecenter.sdk.TestGame.type;
import static com.dorrivan.gamecenter.sdk.TestGame.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.stub.SdkServerStub;
import com.fentenix.pay.channel.qqpay.QQWapPayActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the example game under Robolectric against the server stand-in, tapping the SDK's real
 * dialogs as a player would: register an account, log in, pay (answered unpaid), leave.
 * Run: mvn -B test -Dtest=ExamplePlayer
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplePlayer {

    @Test
    public void play() throws Exception {
        SdkServerStub server = new SdkServerStub("gc_demo_app", "gc_demo_key_7f3a9c").start();
        System.setProperty("dyb.sdk.server", server.url());
        // The pay SDK gets its own base URL, under the fentenix/ path of the same server.
        System.setProperty("fentenix.pay.server", server.url() + "fentenix/");
        System.out.println("player: server stand-in at " + server.url());
        // setup() runs onCreate, so the SDK is initialised before the first login.
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();

        step("opens the login dialog and taps the account register button");
        game.login();
        click(dialogWith("dyb_normal_register"), "dyb_normal_register");
        step("types name example_player, password secret1 twice, ticks the agreement, taps register");
        Dialog form = dialogWith("et_input_password_verify");
        type(form, "et_input_name", "example_player");
        type(form, "et_input_password", "secret1");
        type(form, "et_input_password_verify", "secret1");
        ((CheckBox) view(form, "dyb_register_cb")).setChecked(true);
        click(form, "dyb_register");
        // The register form closes once the server has accepted the account, and waiting here
        // means the next login finds the saved account.
        await(() -> !form.isShowing());

        step("opens the login dialog again; the saved account is filled in; taps login");
        game.login();
        Dialog login = dialogWith("dyb_guest_login");
        click(login, "dyb_login");
        await(() -> !login.isShowing());

        step("buys a sword for 6.00 (pay way 1: the pay SDK's QQ-wallet page)");
        game.buySword();
        // peek leaves the recorded intent in place; getNextStartedActivity below then consumes it.
        await(() -> shadowOf((Activity) game).peekNextStartedActivity() != null);
        ActivityController<QQWapPayActivity> qq = Robolectric
                .buildActivity(QQWapPayActivity.class, shadowOf((Activity) game).getNextStartedActivity()).setup();
        WebView web = qq.get().findViewById(ResourceUtil.getid("webView"));
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page;
        // Robolectric's WebView does not fetch pages, so the page is read directly from the URL it
        // was given.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String link = page.substring(page.indexOf("mqqapi"), page.indexOf('\'', page.indexOf("mqqapi")));
        step("the QQ-wallet page sends the player to QQ: " + link);
        // Calls the page's WebViewClient as the WebView would. QQPayWebViewClient hands mqqapi
        // links to the activity, which starts QQ for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent toQq = shadowOf(qq.get()).getNextStartedActivityForResult().intent;
        step("comes back from QQ without paying");
        shadowOf(qq.get()).receiveResult(toQq, Activity.RESULT_OK, new Intent());
        // Pausing and resuming plays the player's return from QQ once the result has been
        // delivered.
        qq.pause().resume();
        long answered = System.currentTimeMillis() + 2000;
        // No assertion follows; the two seconds give the SDK's answer to the unpaid order time to
        // arrive and print before the exit step.
        await(() -> System.currentTimeMillis() > answered);

        step("opens the exit dialog and taps exit");
        game.leave();
        click(dialogWith("dyb_exit_game"), "dyb_exit_game");
        server.stop();
    }

    private static void step(String what) throws InterruptedException {
        // The SDK ignores a call within 2 s of the last one, as a player's taps are.
        Thread.sleep(2000);
        System.out.println("player: " + what);
    }
}
