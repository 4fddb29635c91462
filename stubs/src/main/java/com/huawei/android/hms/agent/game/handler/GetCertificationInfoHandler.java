/* Stand-in for Huawei's HMSAgent (HMS 2.x) real-name info callback; the real SDK can't be had here. */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.game.PlayerCertificationInfo;

public interface GetCertificationInfoHandler {
    void onResult(int resultCode, PlayerCertificationInfo info);
}
