package com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo;

import android.app.Activity;
import android.os.Build;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

/**
 * 适配OPPO刘海屏手机。
 */
public class OPPONotchAPI implements NotchAPI {

    /**
     * OPPO异形屏（刘海屏）特性标识
     */
    private static final String OPPO_NOTCH_FEATURE = "com.oppo.feature.screen.heteromorphism";

    /**
     * The vendor offers no call for this: a full-screen app uses the notch area by default, and
     * the user can hide the notch per app in the system settings.
     */
    @Override
    public void enableNotch(Activity activity, boolean show) {
    }

    /**
     * The vendor gives no width; the notch lies within the status bar and is as tall as it.
     */
    @Override
    public void getNotchRectPX(Activity activity, int[] result) {
        result[0] = 0;
        result[1] = 0;
        if (isSupportNotch(activity)) {
            result[1] = getStatusBarHeightPX(activity);
        }
    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        int statusBarHeight = 0;
        // Returns 0 when the framework has no status_bar_height dimen.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public boolean isSupportNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.getPackageManager().hasSystemFeature(OPPO_NOTCH_FEATURE);
        }
        return false;
    }
}
