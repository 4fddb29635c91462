// Stand-in for the HUAWEI Ads SDK (HiAd): what the reward and native loaders share.
package com.huawei.openalliance.ad.inter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Answers on the main thread with one ad per slot id, or a failure code for an empty id. */
abstract class AdLoader<A> {
    static final int ERROR_EMPTY_AD_ID = 1;

    private final String[] adIds;

    AdLoader(String[] adIds) {
        this.adIds = adIds;
    }

    abstract A newAd(String adId);

    abstract void onFailed(int errorCode);

    abstract void onLoaded(Map<String, List<A>> ads);

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, List<A>> ads = new HashMap<>();
                for (String adId : adIds) {
                    if (TextUtils.isEmpty(adId)) {
                        onFailed(ERROR_EMPTY_AD_ID);
                        return;
                    }
                    ads.put(adId, Collections.singletonList(newAd(adId)));
                }
                onLoaded(ads);
            }
        });
    }
}
