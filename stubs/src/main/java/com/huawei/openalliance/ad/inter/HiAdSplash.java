// Stand-in for the HUAWEI Ads SDK (HiAd): tells whether a splash ad can be shown for a slot.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;

public class HiAdSplash {
    public static HiAdSplash getInstance(Context context) {
        return new HiAdSplash();
    }

    /** True when the slot names at least one non-empty ad id. */
    public boolean isAvailable(AdSlotParam param) {
        if (param != null && param.getAdIds() != null) {
            for (String adId : param.getAdIds()) {
                if (!TextUtils.isEmpty(adId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
