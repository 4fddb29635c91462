/* Stand-in for Huawei's HMSAgent (HMS 2.x) player info save callback; the real SDK can't be had here. */
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
    void onResult(int retCode);
}
