/*
 * Keeps rewarded video ads either preloaded per scene or loaded on demand, and reports each ad
 * lifecycle event to the Lua game layer. preLoadAd fetches ads through a RewardAdLoader and on
 * success stores the first returned ad in the queue with its scene, pid, AdId and ruleId.
 * addPreLoadRewardAdView later shows the first usable queued ad whose scene matches and removes
 * it, or falls back to loadAd, which loads and shows at once. Every callback goes through
 * reportToLua or reportPreloadAdStatusToLua, which post JSON to the Lua thread. loadAd and
 * preLoadAd share the one rewardAdLoader field.
 */
package com.huawei.openalliance.ad;

import android.content.Context;
import android.util.Log;

import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.entity.core.HandMachine;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ADRewardManager {
    private static final String TAG = "ADRewardManager";
    /**
     * Created lazily by getADInstance and dropped by releaseADInstance; the next getADInstance
     * then builds a fresh manager with an empty queue and no loader.
     */
    private static ADRewardManager instance = null;
    /**
     * Replaced by loadAd and preLoadAd only when the request carries a non-empty AdId, and set to
     * null in the listener when a load fails or its ad has been handled. With an empty AdId a call
     * reuses whatever loader is still stored here, or does nothing if it is null.
     */
    private RewardAdLoader rewardAdLoader;
    /**
     * Preloaded ads in arrival order: addQueue appends, addPreLoadRewardAdView removes the entry
     * it shows, and hasPreloadRewardAd only reads. Several entries may share a scene, because
     * preLoadAd skips loading only when an exact, still-valid match exists.
     */
    LinkedList<PreloadRewardData> queue = new LinkedList<>();

    /**
     * One loaded ad together with the request keys it was fetched for, so the show callbacks can
     * report those same keys back to Lua.
     */
    public class PreloadRewardData {
        private String AdId;
        private String pid;
        private IRewardAd rewardAd;
        private String ruleId;
        private String scene;

        public PreloadRewardData(String scene, String pid, String AdId, String ruleId, IRewardAd rewardAd) {
            this.scene = scene;
            this.pid = pid;
            this.AdId = AdId;
            this.ruleId = ruleId;
            this.rewardAd = rewardAd;
        }

        public String getAdId() {
            return this.AdId;
        }

        public String getPid() {
            return this.pid;
        }

        public IRewardAd getRewardAd() {
            return this.rewardAd;
        }

        public String getRuleId() {
            return this.ruleId;
        }

        public String getScene() {
            return this.scene;
        }

        public void setAdId(String AdId) {
            this.AdId = AdId;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setRewardAd(IRewardAd rewardAd) {
            this.rewardAd = rewardAd;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }
    }

    /**
     * Queues only the first ad of the list; a null or empty list, or a null first element, adds
     * nothing, and any further ads in the list are ignored.
     */
    private void addQueue(List<IRewardAd> rewardAdList, String pid, String AdId, String scene, String ruleId) {
        if (rewardAdList == null || rewardAdList.isEmpty()) {
            Log.d(TAG, "addRewardAdView, rewardAdList is empty");
            return;
        }
        IRewardAd rewardAd = rewardAdList.get(0);
        if (rewardAd == null) {
            return;
        }
        PreloadRewardData data = new PreloadRewardData(scene, pid, AdId, ruleId, rewardAd);
        this.queue.add(data);
    }

    /**
     * True when the loader's result map has at least one entry; it does not check that the
     * requested AdId is among the keys, which callers look up afterwards.
     */
    private boolean checkAdMap(Map<String, List<IRewardAd>> ad) {
        if (ad == null || ad.isEmpty()) {
            Log.e(TAG, "checkAdMap failed, ad.size:" + (ad == null ? null : 0));
            return false;
        }
        return true;
    }

    public static ADRewardManager getADInstance() {
        if (instance == null) {
            instance = new ADRewardManager();
        }
        return instance;
    }

    /**
     * Dropping the reference discards the queue and loader for later calls; listeners already
     * registered still belong to the old manager and keep reporting through it.
     */
    public static void releaseADInstance() {
        instance = null;
    }

    /**
     * Shows a preloaded ad for the request's scene if one is usable, otherwise loads one on the
     * spot. Only the scene key selects an entry; the pid, AdId and ruleId reported for the shown
     * ad come from the queued entry, not from json. Example: the queue holds two entries for scene
     * "a", the first expired and the second valid; the first is skipped, the second is shown and
     * removed, and the loop stops.
     */
    public void addPreLoadRewardAdView(Context context, String json) {
        boolean hasPreloadAd = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String scene = jsonObject.optString("scene", "");
            for (int i = 0; i < this.queue.size(); i++) {
                PreloadRewardData preloadRewardData = this.queue.get(i);
                if (preloadRewardData == null) {
                    Log.d(TAG, "preloadRewardData == null");
                } else if (scene.equals(preloadRewardData.getScene())) {
                    IRewardAd rewardAd = preloadRewardData.getRewardAd();
                    // Copied into finals so the show listener, which fires after the entry has
                    // left the queue, can still report these keys.
                    final String adScene = preloadRewardData.getScene();
                    final String AdId = preloadRewardData.getAdId();
                    final String pid = preloadRewardData.getPid();
                    final String ruleId = preloadRewardData.getRuleId();
                    // Expired or invalid entries stay in the queue and the search moves on to the
                    // next one.
                    if (!rewardAd.isExpired() && rewardAd.isValid()) {
                        rewardAd.setMute(true);
                        rewardAd.show(context, new IRewardAdStatusListener() {
                            @Override
                            public void onAdClicked() {
                                Log.i(TAG, "scene:" + adScene + " pid:" + pid + " onAdClicked");
                                reportToLua(pid, AdId, adScene, ruleId, "onAdClicked");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.i(TAG, "scene:" + adScene + " pid:" + pid + " onAdClosed 激励广告任务未完成，不发放奖励");
                                reportToLua(pid, AdId, adScene, ruleId, "onAdClosed");
                            }

                            @Override
                            public void onAdCompleted() {
                                Log.i(TAG, "scene:" + adScene + " pid:" + pid + " onAdCompleted");
                                reportToLua(pid, AdId, adScene, ruleId, "onAdCompleted");
                            }

                            @Override
                            public void onAdError(int code, int extra) {
                                Log.i(TAG, "scene:" + adScene + " pid:" + pid + " onAdError");
                                reportToLua(pid, AdId, adScene, ruleId, "onAdError");
                            }

                            @Override
                            public void onAdShown() {
                                Log.i(TAG, "scene:" + adScene + " pid:" + pid + " onAdShown");
                                reportToLua(pid, AdId, adScene, ruleId, "onAdShown");
                            }

                            @Override
                            public void onRewarded() {
                                Log.i(TAG, "scene:" + adScene + " pid:" + pid + " onRewarded 激励广告任务完成，发放奖励");
                                reportToLua(pid, AdId, adScene, ruleId, "onRewarded");
                            }
                        });
                        // Removing and then breaking at once means the index loop never reads the
                        // list after it changed, and the queued ad is shown at most once.
                        this.queue.remove(preloadRewardData);
                        hasPreloadAd = true;
                        break;
                    }
                }
            }
            // Reached when no entry matched the scene or every match was expired or invalid;
            // loadAd then parses the same json for its own keys.
            if (!hasPreloadAd) {
                Log.d(TAG, "hasPreloadAd = " + hasPreloadAd);
                loadAd(context, json);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only for an entry whose four keys all equal the request's, missing keys counting as
     * empty strings, and whose ad is unexpired and valid. In that case Lua is also told "true"; a
     * false result sends nothing from here, and a parse failure returns false.
     */
    public boolean hasPreloadRewardAd(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String AdId = jsonObject.optString("AdId", "");
            String pid = jsonObject.optString("pid", "");
            String scene = jsonObject.optString("scene", "");
            String ruleId = jsonObject.optString("ruleId", "");
            for (int i = 0; i < this.queue.size(); i++) {
                PreloadRewardData preloadRewardData = this.queue.get(i);
                if (scene.equals(preloadRewardData.getScene()) && AdId.equals(preloadRewardData.AdId) && pid.equals(preloadRewardData.getPid()) && ruleId.equals(preloadRewardData.getRuleId())) {
                    IRewardAd rewardAd = preloadRewardData.getRewardAd();
                    if (!rewardAd.isExpired() && rewardAd.isValid()) {
                        reportPreloadAdStatusToLua("true");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Requests ads for AdId and shows the first one as soon as it arrives, without queueing it.
     * The loader's listener reports onAdsLoaded or onAdFailed to Lua, and the show listener
     * reports the playback events that follow.
     */
    public void loadAd(final Context context, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String AdId = jsonObject.optString("AdId", "");
            final String pid = jsonObject.optString("pid", "");
            final String scene = jsonObject.optString("scene", "");
            final String ruleId = jsonObject.optString("ruleId", "");
            // An empty AdId creates no new loader, so the check below falls back to a loader left
            // over from an earlier call, if any.
            if (!AdId.equals("")) {
                this.rewardAdLoader = new RewardAdLoader(context, new String[]{AdId});
            }
            if (this.rewardAdLoader != null) {
                this.rewardAdLoader.setListener(new RewardAdListener() {
                    @Override
                    public void onAdFailed(int errorCode) {
                        Log.e(TAG, "RewardAdListener.onAdFailed, errorCode:" + errorCode);
                        Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdFailed");
                        reportToLua(pid, AdId, scene, ruleId, "onAdFailed");
                        rewardAdLoader = null;
                    }

                    @Override
                    public void onAdsLoaded(Map<String, List<IRewardAd>> ad) {
                        if (!checkAdMap(ad)) {
                            Log.e(TAG, "RewardAdListener.onAdsLoaded, ad.size:" + (ad == null ? null : ad.size()));
                            return;
                        }
                        Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdsLoaded");
                        reportToLua(pid, AdId, scene, ruleId, "onAdsLoaded");
                        // The result map is keyed by ad slot ID, so only the list for the
                        // requested AdId is used.
                        List<IRewardAd> rewardAdList = ad.get(AdId);
                        if (rewardAdList == null || rewardAdList.isEmpty()) {
                            Log.d(TAG, "addRewardAdView, rewardAdList is empty");
                            return;
                        }
                        Log.d(TAG, "addRewardAdView, ad.id:" + AdId + ", ad.size:" + rewardAdList.size());
                        IRewardAd rewardAd = rewardAdList.get(0);
                        if (rewardAd == null) {
                            return;
                        }
                        // An expired or invalid ad ends here with nothing shown, after onAdsLoaded
                        // has already gone to Lua.
                        if (rewardAd.isExpired() || !rewardAd.isValid()) {
                            return;
                        }
                        rewardAd.setMute(true);
                        rewardAd.show(context, new IRewardAdStatusListener() {
                            @Override
                            public void onAdClicked() {
                                Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdClicked");
                                reportToLua(pid, AdId, scene, ruleId, "onAdClicked");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdClosed 激励广告任务未完成，不发放奖励");
                                reportToLua(pid, AdId, scene, ruleId, "onAdClosed");
                            }

                            @Override
                            public void onAdCompleted() {
                                Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdCompleted");
                                reportToLua(pid, AdId, scene, ruleId, "onAdCompleted");
                            }

                            @Override
                            public void onAdError(int code, int extra) {
                                Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdError");
                                reportToLua(pid, AdId, scene, ruleId, "onAdError");
                            }

                            @Override
                            public void onAdShown() {
                                Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdShown");
                                reportToLua(pid, AdId, scene, ruleId, "onAdShown");
                            }

                            @Override
                            public void onRewarded() {
                                Log.i(TAG, "scene:" + scene + " pid:" + pid + " onRewarded 激励广告任务完成，发放奖励");
                                reportToLua(pid, AdId, scene, ruleId, "onRewarded");
                            }
                        });
                        // Clearing the field after show lets the next request start its own
                        // loader; the early returns above leave it set.
                        rewardAdLoader = null;
                    }
                });
                // The result arrives later through the listener set just above, so the listener
                // must be attached before this call.
                this.rewardAdLoader.loadAds(4, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an ad to keep for later rather than to show. A still-valid exact match in the queue
     * ends the call early, hasPreloadRewardAd having already told Lua "true". Otherwise Lua gets
     * "true" once ads arrive and "false" if the load fails.
     */
    public void preLoadAd(Context context, String json) {
        if (hasPreloadRewardAd(json)) {
            Log.i(TAG, "hasPreloadRewardAd:true");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String AdId = jsonObject.optString("AdId", "");
            final String pid = jsonObject.optString("pid", "");
            final String scene = jsonObject.optString("scene", "");
            final String ruleId = jsonObject.optString("ruleId", "");
            if (!AdId.equals("")) {
                this.rewardAdLoader = new RewardAdLoader(context, new String[]{AdId});
            }
            if (this.rewardAdLoader != null) {
                this.rewardAdLoader.setListener(new RewardAdListener() {
                    @Override
                    public void onAdFailed(int errorCode) {
                        Log.e(TAG, "RewardAdListener.onAdFailed, errorCode:" + errorCode);
                        Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdFailed");
                        reportToLua(pid, AdId, scene, ruleId, "onAdFailed");
                        reportPreloadAdStatusToLua("false");
                        rewardAdLoader = null;
                    }

                    @Override
                    public void onAdsLoaded(Map<String, List<IRewardAd>> ad) {
                        if (!checkAdMap(ad)) {
                            Log.e(TAG, "RewardAdListener.onAdsLoaded, ad.size:" + (ad == null ? null : ad.size()));
                            return;
                        }
                        Log.i(TAG, "scene:" + scene + " pid:" + pid + " onAdsLoaded");
                        reportToLua(pid, AdId, scene, ruleId, "onAdsLoaded");
                        List<IRewardAd> rewardAdList = ad.get(AdId);
                        // Stores the first ad for AdId under the request's keys so a later
                        // addPreLoadRewardAdView with the same scene can show it.
                        addQueue(rewardAdList, pid, AdId, scene, ruleId);
                        reportPreloadAdStatusToLua("true");
                        rewardAdLoader = null;
                    }
                });
                this.rewardAdLoader.loadAds(4, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"hasPreload": value} to the Lua event "ADRewardPreloadStatus". The put runs inside
     * the Runnable, so the payload is built on the Lua thread rather than on the caller's thread.
     */
    public void reportPreloadAdStatusToLua(final String hasPreload) {
        final JSONObject jsonObject = new JSONObject();
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    jsonObject.put("hasPreload", hasPreload);
                    HandMachine.getHandMachine().luaCallEvent("ADRewardPreloadStatus", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one lifecycle event to Lua as "ADRewardCallback", e.g.
     * {"pid":"p1","AdId":"x","scene":"s","ruleId":"r","event":"onRewarded"}. The event name is the
     * only field that tells onRewarded, logged as the reward being earned, apart from onAdClosed,
     * logged as not earned.
     */
    public void reportToLua(final String pid, final String AdId, final String scene, final String ruleId, final String event) {
        final JSONObject jsonObject = new JSONObject();
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    jsonObject.put("pid", pid);
                    jsonObject.put("AdId", AdId);
                    jsonObject.put("scene", scene);
                    jsonObject.put("ruleId", ruleId);
                    jsonObject.put("event", event);
                    HandMachine.getHandMachine().luaCallEvent("ADRewardCallback", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
