/* Stand-in for Huawei's HMSAgent (HMS 2.x sign-in, game service and pay); the real SDK can't be had here. */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.GetCertificationInfoHandler;
import com.huawei.android.hms.agent.game.handler.GetCertificationIntentHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.game.CertificateIntentResult;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;
import com.huawei.hms.support.api.game.Status;

public class HMSAgent {
    private static final String TAG = "HMSAgent";

    public static boolean init(Activity activity) {
        Log.i(TAG, "HMS init for " + activity.getPackageName());
        return true;
    }

    /**
     * Calls back with 0 at once and contacts nothing, whereas Huawei's agent connects to HMS on
     * the device and calls back when that finishes.
     */
    public static void connect(Activity activity, ConnectHandler handler) {
        Log.i(TAG, "HMS connect: connected");
        handler.onConnect(0);
    }

    /**
     * Always reports 0 without checking for any update, unlike the real agent's update check.
     */
    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        Log.i(TAG, "HMS update check: up to date");
        handler.onResult(0);
    }

    /** The game service: answers for the player that a test or a try signed in; unset, nobody is. */
    public static class Game {
        public static final int NOT_SIGNED_IN = 1;

        private static GameUserData player;
        private static int adult;
        private static boolean floatShown;
        private static GamePlayerInfo savedInfo;

        /** adult: 1 an adult, 0 a minor, -1 not verified by real name. */
        public static void signIn(GameUserData user, int hasAdult) {
            player = user;
            adult = hasAdult;
        }

        /** Signs out and forgets the saved player info. */
        public static void reset() {
            player = null;
            savedInfo = null;
        }

        public static boolean isFloatWindowShown() {
            return floatShown;
        }

        public static GamePlayerInfo getSavedPlayerInfo() {
            return savedInfo;
        }

        public static void showFloatWindow(Activity activity) {
            floatShown = true;
            Log.i(TAG, "float window shown");
        }

        public static void hideFloatWindow(Activity activity) {
            floatShown = false;
            Log.i(TAG, "float window hidden");
        }

        /**
         * forceLogin is ignored and no sign-in page is shown; the result comes only from the
         * player set by signIn, unlike Huawei's login.
         */
        public static void login(LoginHandler handler, int forceLogin) {
            Log.i(TAG, "login: " + (player == null ? "nobody signed in" : player.getPlayerId()));
            handler.onResult(player == null ? NOT_SIGNED_IN : 0, player);
        }

        public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
            if (player == null) {
                handler.onResult(NOT_SIGNED_IN);
                return;
            }
            savedInfo = info;
            handler.onResult(0);
        }

        public static void getCertificationInfo(GetCertificationInfoHandler handler) {
            if (player == null) {
                handler.onResult(NOT_SIGNED_IN, null);
            } else {
                handler.onResult(0, new PlayerCertificationInfo(new Status(0), adult));
            }
        }

        public static void getCertificationIntent(GetCertificationIntentHandler handler) {
            if (player == null) {
                handler.onResult(NOT_SIGNED_IN, null);
            } else {
                // The real-name page belongs to the HMS app.
                Intent page = new Intent().setPackage("com.huawei.hwid");
                handler.onResult(0, new CertificateIntentResult(new Status(0), page));
            }
        }
    }

    /** Billing: every order answers unpaid unless a test's own call sets paid. */
    public static class Pay {
        public static final int PAID = 0;
        public static final int UNPAID = 1;

        private static boolean paid;

        public interface PayHandler {
            void onResult(int retCode, String requestId);
        }

        public static void setPaid(boolean isPaid) {
            paid = isPaid;
        }

        public static void pay(String productName, String productDesc, String amount, String requestId,
                               PayHandler handler) {
            Log.i(TAG, "pay " + requestId + ": " + productName + " (" + productDesc + ") " + amount
                    + (paid ? " paid" : " unpaid"));
            handler.onResult(paid ? PAID : UNPAID, requestId);
        }
    }
}
