// Stand-in for the HUAWEI Ads SDK (HiAd): loads reward ads, each shown as a full-screen block.
package com.huawei.openalliance.ad.inter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.List;
import java.util.Map;

public class RewardAdLoader extends AdLoader<IRewardAd> {
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] adIds) {
        super(adIds);
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(int deviceType, boolean test) {
        load();
    }

    @Override
    IRewardAd newAd(String adId) {
        return new RewardAd();
    }

    @Override
    void onFailed(int errorCode) {
        listener.onAdFailed(errorCode);
    }

    @Override
    void onLoaded(Map<String, List<IRewardAd>> ads) {
        listener.onAdsLoaded(ads);
    }

    /** Shows once: covers the activity, then is watched to the end, rewarded and closed. */
    private static class RewardAd implements IRewardAd {
        private boolean shown;

        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public boolean isValid() {
            return !shown;
        }

        @Override
        public void setMute(boolean mute) {
            // The stand-in plays no sound.
        }

        @Override
        public void show(Context context, final IRewardAdStatusListener listener) {
            shown = true;
            final View view = new View(context);
            view.setBackgroundColor(Color.MAGENTA);
            ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShown();
            // This stub ends the ad on the next main-loop turn, always rewarded, with no video,
            // click or error, unlike the HUAWEI Ads SDK, where the user watches and may close
            // early.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdCompleted();
                    listener.onRewarded();
                    ((ViewGroup) view.getParent()).removeView(view);
                    listener.onAdClosed();
                }
            });
        }
    }
}
