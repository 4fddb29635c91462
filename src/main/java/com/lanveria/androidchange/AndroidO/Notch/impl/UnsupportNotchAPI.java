/*
 * NotchAPI for devices without a notch: the notch methods do nothing or report zero, while the
 * status bar height is still read from the framework dimension.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl;

import android.app.Activity;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

/**
 * 不支持刘海屏的系统：没有刘海，尺寸为 0。
 */
public class UnsupportNotchAPI implements NotchAPI {

    @Override
    public void enableNotch(Activity activity, boolean show) {
    }

    @Override
    public void getNotchRectPX(Activity activity, int[] result) {
        result[0] = 0;
        result[1] = 0;
    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        int statusBarHeight = 0;
        // Returns 0 when the framework has no status_bar_height dimen.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A positive id means the dimen exists, and its value is converted to pixels for the
        // current display density.
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public boolean isSupportNotch(Activity activity) {
        return false;
    }
}
