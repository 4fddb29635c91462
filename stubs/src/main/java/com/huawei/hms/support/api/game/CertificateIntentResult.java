/* Stand-in for the HMS 2.x game SDK's real-name page result; the real SDK can't be had here. */
package com.huawei.hms.support.api.game;

import android.content.Intent;

public class CertificateIntentResult {
    private final Status status;
    private final Intent intent;

    public CertificateIntentResult(Status status, Intent intent) {
        this.status = status;
        this.intent = intent;
    }

    public Status getStatus() {
        return status;
    }

    public Intent getCertificationIntent() {
        return intent;
    }
}
