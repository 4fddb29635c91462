/*
 * Static table of ad slot IDs, with size descriptions for banner and native slots, covering
 * banner, native, splash, reward and interstitial formats.
 */
package com.huawei.openalliance.ad;

public class AdIds {
    public static AdId[] bannerAdIds;
    public static String interstitialAdId;
    public static AdId[] nativeAdIds;
    public static String rewardAdId;
    public static String[] splashAdIds = {"SPLASH_AD_ID_1", "SPLASH_AD_ID_2", "SPLASH_AD_ID_3"};

    /**
     * Pairs a slot ID with a free-text description of its size and layout, such as "1080*170".
     */
    public static class AdId {
        public String adId;
        public String adIdDesc;

        public AdId(String adId, String adIdDesc) {
            this.adId = adId;
            this.adIdDesc = adIdDesc;
        }
    }

    static {
        // Runs when the class is first initialized, so banner, native, reward and interstitial IDs
        // are set before any outside read of these fields.
        AdId[] adIdArr = new AdId[2];
        adIdArr[0] = new AdId("BANNER_AD_ID_1", "1080*170");
        adIdArr[1] = new AdId("BANNER_AD_ID_2", "1080*432");
        bannerAdIds = adIdArr;
        nativeAdIds = new AdId[]{new AdId("NATIVE_AD_ID_1", "1080*607 大图文的广告"), new AdId("NATIVE_AD_ID_2", "160*160 小图文的广告位ID"), new AdId("NATIVE_AD_ID_3", "225*150 小图文的广告位ID"), new AdId("NATIVE_AD_ID_4", "225*150 三图文的广告位ID"), new AdId("NATIVE_AD_ID_5", "640*360 视频文的广告位ID"), new AdId("NATIVE_AD_ID_6", "1080*607 大图文的广告")};
        rewardAdId = "REWARD_AD_ID";
        interstitialAdId = "INTERSTITIAL_AD_ID";
    }
}
