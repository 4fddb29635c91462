// Stand-in for the HUAWEI Ads SDK (HiAd): the SDK entry point, which only logs its settings.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.util.Log;

public class HiAd {
    private static final String TAG = "HiAd";
    private static final HiAd INSTANCE = new HiAd();

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void initLog(boolean enable, int level) {
        if (enable) {
            Log.println(level, TAG, "ad SDK init");
        }
    }

    public void enableUserInfo(boolean enable) {
        Log.i(TAG, "user info " + (enable ? "enabled" : "disabled"));
    }
}
