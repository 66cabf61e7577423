/*
 * Robolectric tests of the payment flows. setUp registers a new payer and sets the server's pay
 * way for channel ch_demo to 1. pay() then calls executePay with a fresh Payment listener, and the
 * helpers walk each path. Pay way 1 opens the pay SDK's QQ-wallet page, pay way 2 opens the
 * PayEntryActivity choose box for WeChat or Alipay, and any other value fails. Robolectric only
 * records started activities, so the helpers build them from the recorded intents and play the
 * parts of QQ, WeChat and Alipay.
 */
package com.dorrivan.gamecenter.sdk;

import static com.dorrivan.gamecenter.sdk.TestGame.await;
import static com.dorrivan.gamecenter.sdk.TestGame.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.DybPayUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.userdlg.UserPayWayDlg;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.wxapi.PayEntryActivity;
import com.fentenix.pay.channel.qqpay.QQWapPayActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A shared counter for payer names and order ids, so each registration and order gets a new
     * suffix and the server never sees a repeated order id by accident.
     */
    private static int orderNo;
    private Activity activity;
    /**
     * Every pay() call replaces this; tests that pay twice keep the earlier listener in a local.
     */
    private Payment payment;

    /** The game's pay listener: keeps what the SDK reports. */
    static class Payment implements DybSdkPayListener {
        /**
         * These fields are volatile because SDK callbacks can come from another thread (the Alipay
         * test waits for a DybPayUtils thread to end) while await polls them.
         */
        volatile boolean ordered;
        volatile boolean paid;
        volatile Integer failCode;
        volatile String failInfo;

        @Override
        public void onPay() {
            ordered = true;
        }

        @Override
        public void onSuccess() {
            paid = true;
        }

        @Override
        public void onFailed(int errCode, String errInfo) {
            failCode = errCode;
            failInfo = errInfo;
        }

        /**
         * onPay alone does not end a payment; a payment ends only with onSuccess or onFailed.
         */
        boolean ended() {
            return paid || failCode != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = TestGame.start();
        server.setPayWay("ch_demo", 1);
        TestGame.registerByName(activity, "payer_" + (++orderNo), "secret1");
    }

    private Payment pay(String gameOrderId) throws Exception {
        TestGame.later();
        payment = new Payment();
        // Every payment here passes callback info that holds &, =, a space and a non-ASCII
        // character.
        DybSdkMatrix.executePay(activity, "Demo Game", 5, "Sword", 600, gameOrderId, 1700000000,
                "role=3&zone=北 1", "notify_url", "s1", payment, PayEntryActivity.class);
        return payment;
    }

    /** Pays through the pay SDK (pay way 1) up to the QQ-wallet page; returns that page. */
    private ActivityController<QQWapPayActivity> payToQqPage() throws Exception {
        pay("order_" + (++orderNo));
        // Also stops waiting when the payment ends first, instead of waiting for an activity that
        // will never start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || payment.ended());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started activity but does not launch it, so the page is built
        // from its intent.
        ActivityController<QQWapPayActivity> qq = Robolectric.buildActivity(QQWapPayActivity.class, intent).setup();
        WebView web = qq.get().findViewById(ResourceUtil.getid("webView"));
        // The page is ready once its WebView has been given a URL.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return qq;
    }

    /** The QQ page sends the player to QQ, and QQ comes back. */
    private void payInQq(ActivityController<QQWapPayActivity> qq) {
        WebView web = qq.get().findViewById(ResourceUtil.getid("webView"));
        // The link carries the server's last transaction id. QQPayWebViewClient passes mqqapi
        // links to launchUrl, which starts QQ for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqapi://forward/url?order=" + server.lastTransId());
        Intent toQq = shadowOf(qq.get()).getNextStartedActivityForResult().intent;
        assertTrue(toQq.getDataString().startsWith("mqqapi"));
        // An empty RESULT_OK answer, followed by pause and resume, plays the return from QQ. The
        // server's record of the order then decides the outcome, as the tests below show.
        shadowOf(qq.get()).receiveResult(toQq, Activity.RESULT_OK, new Intent());
        qq.pause().resume();
    }

    /** Pay way 1 places the order through the pay SDK; an order that isn't paid fails. */
    @Test
    public void payThroughPaySdkUnpaid() throws Exception {
        ActivityController<QQWapPayActivity> qq = payToQqPage();
        payInQq(qq);
        await(payment::ended);
        assertTrue(payment.ordered);
        // The order was placed, since onPay ran, but it was never marked paid, so the page ends
        // with failure code 10003.
        assertEquals(Integer.valueOf(10003), payment.failCode);
    }

    /** A paid order comes back signed with the order's key and reaches onSuccess. */
    @Test
    public void qqWalletPaidOrder() throws Exception {
        ActivityController<QQWapPayActivity> qq = payToQqPage();
        // Marking the order paid before the return from QQ makes the same path reach onSuccess and
        // the success toast.
        server.markPaid(server.lastTransId());
        payInQq(qq);
        await(payment::ended);
        assertTrue(payment.paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /** A paid answer whose sign doesn't match the order's key is a failure. */
    @Test
    public void badSignIsRefused() throws Exception {
        ActivityController<QQWapPayActivity> qq = payToQqPage();
        // Signing the paid answer with another key yields code 10000 rather than success.
        server.markPaid(server.lastTransId(), "not_the_key");
        payInQq(qq);
        await(payment::ended);
        assertFalse(payment.paid);
        assertEquals(Integer.valueOf(10000), payment.failCode);
    }

    /** A pay way other than 1 or 2 fails the payment and closes the progress dialog. */
    @Test
    public void unknownPayWayFails() throws Exception {
        server.setPayWay("ch_demo", 3);
        pay("order_" + (++orderNo));
        await(payment::ended);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The server refuses a game order id it has seen: the game hears why. */
    @Test
    public void repeatedGameOrderFails() throws Exception {
        Payment first = pay("same_order");
        // The first order must have reached its page before the same game order id is used again.
        await(() -> shadowOf(activity).getNextStartedActivity() != null);
        Payment second = pay("same_order");
        await(second::ended);
        assertEquals("该游戏订单已下单", second.failInfo);
        // The second order's failure leaves the first payment's listener untouched.
        assertFalse(first.ended());
    }

    /** The QQ page that never leads to QQ is closed after 15 s as a failed order. */
    @Test
    public void qqPageTimesOut() throws Exception {
        ActivityController<QQWapPayActivity> qq = payToQqPage();
        // Advancing the main looper's clock by 16 s passes the page's 15 s limit without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Integer.valueOf(10600), payment.failCode);
        assertTrue(qq.get().isFinishing());
    }

    /** Without QQ the page asks to install it; its button ends the payment as failed. */
    @Test
    public void installQqDialog() throws Exception {
        ActivityController<QQWapPayActivity> qq = payToQqPage();
        // With checkActivities on, Robolectric throws when no activity can handle an intent, so
        // starting QQ fails as if QQ were not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = qq.get().findViewById(ResourceUtil.getid("webView"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqapi://forward/url");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请安装最新版本QQ客户端.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(10003), payment.failCode);
        // A further 16 s shows that the 15 s timeout does not replace the code with its own 10600.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Integer.valueOf(10003), payment.failCode);
    }

    /** Pays with pay way 2 up to the choose box; returns it. */
    private PayEntryActivity payToChooseBox() throws Exception {
        // Pay way 2 opens the choose box instead of the QQ page.
        server.setPayWay("ch_demo", 2);
        pay("order_" + (++orderNo));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || payment.ended());
        return Robolectric.buildActivity(PayEntryActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    /** WeChat: the order goes to WeChat; WeChat's cancel reaches the game. */
    @Test
    public void payWithWeChatCancelled() throws Exception {
        PayEntryActivity box = payToChooseBox();
        // The price of 600 passed by pay() is shown as 6.00.
        assertEquals("6.00", ((TextView) box.findViewById(ResourceUtil.getid("tv_wares_price")))
                .getText().toString());
        ((CheckBox) box.findViewById(ResourceUtil.getid("cb_wx"))).setChecked(true);
        box.findViewById(ResourceUtil.getid("btn_pay")).performClick();
        await(box::isFinishing);

        // WeChat's answer arrives in a new PayEntryActivity instance; calling onResp on that
        // instance plays the answer.
        PayEntryActivity answer = Robolectric.buildActivity(PayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer.onResp(resp);
        // WeChat's ERR_USER_CANCEL reaches the game as failCode -2.
        assertEquals(Integer.valueOf(-2), payment.failCode);
    }

    /** Cancelling the choose box or going back from it is a cancel for the game. */
    @Test
    public void chooseBoxCancelAndBack() throws Exception {
        PayEntryActivity box = payToChooseBox();
        box.findViewById(ResourceUtil.getid("btn_cancel")).performClick();
        assertTrue(box.isFinishing());
        // The choose box's own cancel reports the same -2 as WeChat's cancel.
        assertEquals(Integer.valueOf(-2), payment.failCode);
        // A second order is needed because the first box has finished.
        box = payToChooseBox();
        box.onBackPressed();
        assertTrue(box.isFinishing());
        assertEquals(Integer.valueOf(-2), payment.failCode);
    }

    /** Alipay: 9000 is paid, 6001 (the stand-in's unpaid answer) is a cancel; no pay thread stays. */
    @Test
    public void payWithAlipay() throws Exception {
        PayTask.setResultStatus("9000");
        Payment paid = payWithAlipayOnce();
        assertTrue(paid.paid);
        PayTask.setResultStatus("6001");
        Payment cancelled = payWithAlipayOnce();
        assertEquals(Integer.valueOf(6001), cancelled.failCode);
        // Waits until no live thread has a DybPayUtils frame on its stack, which shows that each
        // Alipay payment's thread has ended.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(DybPayUtils.class.getName()))));
    }

    private Payment payWithAlipayOnce() throws Exception {
        PayEntryActivity box = payToChooseBox();
        // Tapping pay without ticking cb_wx pays by Alipay, and the status set on PayTask decides
        // the result.
        box.findViewById(ResourceUtil.getid("btn_pay")).performClick();
        await(payment::ended);
        return payment;
    }

    /** The pay-way dialog's rows call their listeners with 1, 2 and 3. */
    @Test
    public void payWayDialog() {
        List<Integer> picked = new ArrayList<Integer>();
        // One listener serves all three rows and records the which value that each row passes.
        DialogInterface.OnClickListener listener = (d, which) -> picked.add(which);
        Dialog dialog = new UserPayWayDlg.Builder(activity).setWxPay(listener).setAliPay(listener)
                .setCancel(listener).create();
        dialog.show();
        TestGame.click(dialog, "ll_wx");
        TestGame.click(dialog, "ll_ali");
        TestGame.click(dialog, "ib_cancel");
        // The rows are clicked in the order WeChat, Alipay, cancel, so the list reads 1, 2, 3.
        assertEquals(List.of(1, 2, 3), picked);
    }
}
