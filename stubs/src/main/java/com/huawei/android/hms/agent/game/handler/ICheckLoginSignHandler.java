/* Stand-in for Huawei's HMSAgent (HMS 2.x) login sign check callback; the real SDK can't be had here. */
package com.huawei.android.hms.agent.game.handler;

public interface ICheckLoginSignHandler {
    void onCheckResult(String retCode, String resultDesc, boolean isCheckSuccess);
}
