/* Stand-in for Huawei's HMSAgent (HMS 2.x) login sign check; the real SDK can't be had here. */
package com.huawei.android.hms.agent.game;

import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

public class GameLoginSignUtil {

    // The auth sign the check accepts; while null, every sign fails.
    private static String validSign;

    public static void setValidSign(String sign) {
        validSign = sign;
    }

    public static void checkLoginSign(String appId, String cpId, String privateKey, String publicKey,
                                      GameUserData userData, ICheckLoginSignHandler handler) {
        boolean ok = validSign != null && validSign.equals(userData.getGameAuthSign());
        handler.onCheckResult(ok ? "0" : "1", ok ? "sign valid" : "sign not valid", ok);
    }
}
