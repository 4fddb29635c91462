/*
 * Loads a native ad for one ad slot and shows it at a given offset over the game screen.
 * newADNativeView reads the position and slot ID from a JSON string into shared fields, attaches a
 * full-screen container to the activity content once, and then starts an asynchronous
 * NativeAdLoader request. When ads arrive, the first ad for the requested slot is turned into a
 * view through NativeViewFactory, chosen by creative type, and replaces whatever the container
 * held. Failures are only logged, and nothing is reported back to the caller. releaseADInstance
 * removes the container, which also makes a result that arrives later be discarded.
 */
package com.huawei.openalliance.ad;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanveria.chinesechessnew.huawei.Game;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.util.NativeViewFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 原生广告位管理：在全屏容器中按坐标加载并展示原生广告
 */
public class ADNativeViewManager {
    private static final String TAG = "ADNativeViewManager";

    /**
     * The single shared manager, created on the first getADInstance call and dropped by
     * releaseADInstance.
     */
    private static ADNativeViewManager instance = null;

    /**
     * x and y become the ad view's left and top margins; y includes notchHeight when the activity
     * reports a notch.
     */
    private int x, y, width, height;

    private String AdId, scene;

    /**
     * removeAddedLayouts sets this to null, and addNativeAdView treats null as the ad having been
     * closed and throws the result away.
     */
    private RelativeLayout nativeAdContainer;

    public static ADNativeViewManager getADInstance() {
        if (instance == null)
            instance = new ADNativeViewManager();

        return instance;
    }

    public static void releaseADInstance() {
        if (instance != null)
            instance.removeView();
        instance = null;
    }

    /**
     * The container was added through addContentView, so it is removed from the
     * android.R.id.content FrameLayout; any exception is swallowed and leaves the field unchanged.
     */
    private void removeAddedLayouts() {
        try {
            FrameLayout fl = Game.mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            fl.removeView(nativeAdContainer);
            nativeAdContainer = null;
        } catch (Exception e) {
        }
    }


    public void newADNativeView(String data) {
        try {
            // Absent keys default to 0 or ""; a parse failure is printed and the previous field
            // values stay, so loading still goes ahead with the earlier AdId.
            JSONObject jData = new JSONObject(data);
            x = jData.optInt("x", 0);
            //刘海屏幕要在y上加上高度
            if (Game.mActivity.isNotch) {
                // Example: a y of 50 with notchHeight 80 gives a top margin of 130.
                y = jData.optInt("y", 0) + Game.mActivity.notchHeight;
            } else {
                y = jData.optInt("y", 0);
            }
            width = jData.optInt("width", 0);
            height = jData.optInt("height", 0);
            AdId = jData.optString("AdId", "");
            scene = jData.optString("scene", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nativeAdContainer == null) {
            nativeAdContainer = new AdContainerLayout(Game.mActivity);
        }
        //给ADRelative上全屏布局
        RelativeLayout.LayoutParams fillScreenParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container is attached only when it has no parent, so repeated calls reuse one
        // container.
        if (nativeAdContainer.getParent() == null) {
            Game.mActivity.addContentView(nativeAdContainer, fillScreenParams);
        }
        // Loading starts after the container is attached, because the result is placed into it.
        loadAd(AdId);
    }

    //加载广告
    private void loadAd(String AdId) {
        // The loader is asked for this one slot ID; the parameter shadows the AdId field, so the
        // listener looks up results under the ID passed in here.
        NativeAdLoader nativeAdLoader = new NativeAdLoader(Game.mActivity, new String[]{AdId});
        nativeAdLoader.enableDirectReturnVideoAd(true);
        nativeAdLoader.setListener(new NativeAdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                // A load error ends here: the container stays attached and unchanged, and the
                // caller is not told.
                Log.e(TAG, "NativeAdListener.onAdFailed, errorCode:" + errorCode);
            }

            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> adMaps) {
                // checkAdMap rejects only a null or empty map; a map without this slot gives null
                // from get, which addNativeAdView then ignores.
                if (!checkAdMap(adMaps)) {
                    Log.e(TAG, "NativeAdListener.onAdsLoaded, ad.size:" + (adMaps == null ? null : adMaps.size()));
                    return;
                }
                Log.i(TAG,"onAdsLoaded");
                addNativeAdView(adMaps.get(AdId));
            }
        });
        nativeAdLoader.loadAds(4, false);
    }

    //广告加载成功，加入广告View
    private void addNativeAdView(List<INativeAd> nativeAdList) {
        // The ad was closed while it loaded.
        if (nativeAdContainer == null) {
            return;
        }
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            Log.d(TAG, "addNativeAdView, nativeAdList is empty");
            return;
        }

        // Only the first ad is shown, and it is dropped unless it carries at least one image info.
        INativeAd iNativeAd = nativeAdList.get(0);
        Log.d(TAG, "addNativeAdView, ad.id:" + AdId + ", ad.size:" + (nativeAdList == null ? 0 : nativeAdList.size()));
        if (iNativeAd == null || iNativeAd.getImageInfos() == null ||
                iNativeAd.getImageInfos().isEmpty()) {
            return;
        }
        // A null view means the creative type matched none of the cases, and then the ad already
        // shown stays in place.
        View adView = createNativeView(iNativeAd);

        if (adView != null) {
            // Clearing first keeps one native ad at a time; the view wraps its content and is
            // offset by x and y from the container's top-left corner.
            nativeAdContainer.removeAllViews();
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            adParams.setMargins(x,y,0,0);
            nativeAdContainer.addView(adView,adParams);
        }
    }

    //根据类型返回广告view
    private View createNativeView(INativeAd nativeAd) {
        // Create ad view from the nativeAd instance according to the ad type.
        if (nativeAd.getCreativeType() == 106 || nativeAd.getCreativeType() == 6) {
            // Each creative type is accepted in two forms: 106 or 6 leads to the video view, 103
            // or 3 to the big image view, and so on down the chain; any other type returns null.
            return NativeViewFactory.createVideoAdView(nativeAd, nativeAdContainer);
        } else if (nativeAd.getCreativeType() == 103 || nativeAd.getCreativeType() == 3) {
            return NativeViewFactory.createBigImgAdView(nativeAd, nativeAdContainer);
        } else if (nativeAd.getCreativeType() == 107 || nativeAd.getCreativeType() == 7) {
            return NativeViewFactory.createSmallImgAdView(nativeAd, nativeAdContainer);
        } else if (nativeAd.getCreativeType() == 108 || nativeAd.getCreativeType() == 8) {
            return NativeViewFactory.createThreeImgAdView(nativeAd, nativeAdContainer);
        } else if (nativeAd.getCreativeType() == 110 || nativeAd.getCreativeType() == 10) {
            return NativeViewFactory.createIconAdView(nativeAd, nativeAdContainer);
        }
        return null;
    }

    // check ad
    private boolean checkAdMap(Map adMaps) {
        // Only the map itself is checked, not whether it holds the requested slot or any ads in
        // it.
        if (adMaps == null || adMaps.isEmpty()) {
            Log.e(TAG, "checkAdMap failed, ad.size:" + (adMaps == null ? null : adMaps.size()));
            return false;
        }

        return true;
    }

    public void removeView() {
        removeAddedLayouts();
    }

    /**
     * Unlike the banner container, this one only logs a release and reports no click; returning
     * false still lets the ad view handle every touch.
     */
    class AdContainerLayout extends RelativeLayout {

        public AdContainerLayout(Context context) {
            super(context);
        }

        public AdContainerLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AdContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public AdContainerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (MotionEvent.ACTION_UP == ev.getAction()) {
                Log.d(TAG, "MotionEvent.ACTION_UP");
            }
            return false;
        }
    }
}
