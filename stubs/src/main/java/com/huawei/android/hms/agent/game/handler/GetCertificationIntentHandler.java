/* Stand-in for Huawei's HMSAgent (HMS 2.x) real-name page callback; the real SDK can't be had here. */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.game.CertificateIntentResult;

public interface GetCertificationIntentHandler {
    void onResult(int resultCode, CertificateIntentResult result);
}
