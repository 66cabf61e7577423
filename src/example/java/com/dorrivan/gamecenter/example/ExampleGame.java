/*
 * A small game activity that drives the SDK's three player-facing flows and prints each callback.
 * onCreate sets the SDK up, and login, buySword and leave are then called from outside
 * (ExamplePlayer calls them in that order). Each passes a listener that the SDK calls back later.
 * The only state kept is the counter that makes each game order id unique.
 */
package com.dorrivan.gamecenter.example;

import android.app.Activity;
import android.os.Bundle;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.wxapi.PayEntryActivity;

/** A short example game: it sets up the SDK, logs in, pays and leaves, printing what it hears. */
public class ExampleGame extends Activity {
    /**
     * Incremented before each purchase and appended to the order id, so two buys in the same
     * millisecond still differ. The server refuses a game order id it has already seen
     * (PayTest.repeatedGameOrderFails).
     */
    private int orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the SDK is set up before any login, pay or exit call arrives.
        DybSdkMatrix.init(this, 0);
    }

    public void login() {
        DybSdkMatrix.executeLogin(this, new DybSdkUserListener() {
            @Override
            public void onSuccess(long id, String token) {
                System.out.println("game: logged in, id " + id + ", token " + token);
            }
        });
    }

    public void buySword() {
        // The 600 is shown to the player as 6.00 (PayTest checks this). The order id has the form
        // sword_<millis>_1 for the first buy.
        DybSdkMatrix.executePay(this, "Example Game", 5, "Sword", 600, "sword_" + System.currentTimeMillis()
                + "_" + (++orderNo), (int) (System.currentTimeMillis() / 1000), "player=1", "notify", "s1",
                new DybSdkPayListener() {
                    @Override
                    public void onPay() {
                        System.out.println("game: order placed");
                    }

                    @Override
                    public void onSuccess() {
                        System.out.println("game: paid, give the sword");
                    }

                    @Override
                    public void onFailed(int errCode, String errInfo) {
                        System.out.println("game: payment failed, code " + errCode + ", " + errInfo);
                    }
                }, PayEntryActivity.class);
    }

    public void leave() {
        DybSdkMatrix.executeExit(this, new DybSdkExitListener() {
            @Override
            public void exit() {
                System.out.println("game: exit");
                // Closes the activity only after the SDK's exit dialog has reported that the
                // player chose to leave.
                finish();
            }
        });
    }
}
