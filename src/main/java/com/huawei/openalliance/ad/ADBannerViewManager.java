/*
 * Shows one PPSBannerView ad over the game screen and reports its events to Lua scripts. A JSON
 * string passed to newADBannerView sets the position, alignment and ad identifiers in shared
 * fields. The first call attaches a full-screen container to the activity content, and each call
 * after that puts a fresh banner into it and starts a load. Load, failure, close and tap events
 * all go through reportToLua, which posts a JSON payload built from those shared fields to the Lua
 * thread. releaseADInstance removes the container and drops the singleton.
 */
package com.huawei.openalliance.ad;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.entity.core.HandMachine;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;

import org.json.JSONObject;

public class ADBannerViewManager  {
    private static final String TAG = "ADBannerViewManager";

    /**
     * Created on the first getADInstance call and cleared by releaseADInstance, so all callers
     * share one manager and its fields.
     */
    private static ADBannerViewManager instance = null;

    /**
     * x and y become the banner's left and top margins only when align is neither top nor bottom;
     * y already includes notchHeight on a notched screen.
     */
    private int x, y, width, height;

    /**
     * Overwritten by each newADBannerView call; the listener and the container read these fields
     * when an event fires, so every callback reports the identifiers that were set last.
     */
    private String pid, AdId, scene, ruleId, align;

    private PPSBannerView bannerView;


    private RelativeLayout adRelativeLayout;

    /**
     * One listener is shared by every banner created here; each callback forwards its event name
     * to Lua together with the current identifier fields.
     */
    private BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdLoaded() {
            Log.i(TAG, "onAdLoaded 获取广告成功");
            reportToLua(pid, AdId, scene, ruleId, "onAdLoaded");
        }
        
        @Override
        public void onAdFailedToLoad(int i) {
            Log.i(TAG, "onAdFailedToLoad 获取广告失败");
            reportToLua(pid, AdId, scene, ruleId, "onAdFailedToLoad");
        }

        @Override
        public void onAdClosed() {
            Log.i(TAG, "onAdClosed 关闭广告");
            reportToLua(pid, AdId, scene, ruleId, "onAdClosed");
        }
    };

    public static ADBannerViewManager getADInstance() {
        if (instance == null)
            instance = new ADBannerViewManager();

        return instance;
    }

    /**
     * The container is removed before the reference is dropped, so nothing is left on screen, and
     * the next getADInstance starts with no container or banner.
     */
    public static void releaseADInstance() {
        if (instance != null)
            instance.removeView();
        instance = null;
    }

    /**
     * addContentView places the container under the android.R.id.content FrameLayout, so it is
     * removed from there; any exception is swallowed and leaves the field as it was.
     */
    private void removeAddedLayouts() {
        try {
            FrameLayout fl = Game.mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            fl.removeView(adRelativeLayout);
            adRelativeLayout = null;
        } catch (Exception e) {
        }
    }

    private void showToast(String info) {
        Toast.makeText(Game.mActivity, info, Toast.LENGTH_SHORT).show();
    }

    public void newADBannerView(String data) {
        try {
            JSONObject jData = new JSONObject(data);
            // Missing keys fall back to 0 or the empty string; a malformed string is only printed,
            // and the earlier field values stay in place.
            x = jData.optInt("x", 0);
            //刘海屏幕要在y上加上高度
            if (Game.mActivity.isNotch){
                // Example: a y of 100 with notchHeight 80 gives a top margin of 180.
                y = jData.optInt("y", 0) + Game.mActivity.notchHeight;
            } else {
                y = jData.optInt("y", 0);
            }
            width = jData.optInt("width", 0);
            height = jData.optInt("height", 0);
            AdId = jData.optString("AdId", "");
            scene = jData.optString("scene", "");
            pid = jData.optString("pid", "");
            ruleId = jData.optString("ruleId", "");
            align = jData.optString("align","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adRelativeLayout == null) {
            adRelativeLayout = new AdContainerLayout(Game.mActivity);
        }
        //hint 给ADRelative上全屏布局
        RelativeLayout.LayoutParams fillScreenParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container is attached only when it has no parent, so repeated calls reuse one
        // full-screen container instead of stacking new ones.
        if (adRelativeLayout.getParent() == null) {
            Game.mActivity.addContentView(adRelativeLayout,fillScreenParams);
        }

        //hint 在RelativeLayout中塞入1个Banner
        if (bannerView != null){
            // Each call drops the previous banner view, so only one banner sits in the container.
            adRelativeLayout.removeView(bannerView);
        }
        bannerView = new PPSBannerView(Game.mActivity);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置对齐方式或margin值
        if (align.equals("top")){
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else if (align.equals("bottom")){
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            bannerParams.setMargins(x,y,0,0);
        }
        // The banner is put into the layout first, and then its listener, ID, size and refresh are
        // set before loadAd, so load events reach adListener.
        adRelativeLayout.addView(bannerView,bannerParams);
        //设置监听
        bannerView.setAdListener(adListener);

        // 设置广告ID
        bannerView.setAdId(AdId);
        // 设置广告尺寸
        bannerView.setBannerSize(BannerSize.BANNER);

        // 设置广告刷新频率为60秒
        bannerView.setBannerRefresh(60L);

        //拉取广告
        bannerView.loadAd();
    }

    public void removeView() {
        removeAddedLayouts();
    }

    /**
     * A full-screen container that watches the touches going to the banner without taking them.
     */
    class AdContainerLayout extends RelativeLayout{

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
            super(context, attrs, defStyleAttr, defStyleRes );
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false leaves each event to the children, so the banner still handles the
            // tap; an ACTION_UP seen here is reported to Lua as onAdClicked.
            if (MotionEvent.ACTION_UP == ev.getAction()) {
                Log.d(TAG, "MotionEvent.ACTION_UP");
                reportToLua(pid, AdId, scene, ruleId, "onAdClicked");
            }
            return false;
        }
    }

    /**
     * The four identifiers are captured as arguments when this is called. The JSON with keys pid,
     * AdId, scene, ruleId and event is filled and sent inside the Runnable, so luaCallEvent runs
     * on the Lua thread; a failure there is only printed.
     */
    public void reportToLua(String sid,String sAdId,String sScene,String sRuleId,String event){
        JSONObject jsonObject = new JSONObject();
        Game.mActivity.runOnLuaThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject.put("pid", sid);
                            jsonObject.put("AdId", sAdId);
                            jsonObject.put("scene", sScene);
                            jsonObject.put("ruleId", sRuleId);
                            //特定事件
                            jsonObject.put("event", event);
                            HandMachine.getHandMachine().luaCallEvent("ADBannerCallback", jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
