/* Stand-in for Huawei's HMSAgent (HMS 2.x) connect callback; the real SDK can't be had here. */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
