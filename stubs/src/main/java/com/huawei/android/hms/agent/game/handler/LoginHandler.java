/* Stand-in for Huawei's HMSAgent (HMS 2.x) game login callback; the real SDK can't be had here. */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int retCode, GameUserData userData);

    void onChange();
}
