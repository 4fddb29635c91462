/* Stand-in for Huawei's HMSAgent (HMS 2.x) update check callback; the real SDK can't be had here. */
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int resultCode);
}
