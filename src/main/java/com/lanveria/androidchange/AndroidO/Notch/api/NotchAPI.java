package com.lanveria.androidchange.AndroidO.Notch.api;

import android.app.Activity;

/**
 * 刘海屏适配接口，每种系统或厂商各有一个实现。
 */
public interface NotchAPI {

    /**
     * show true lets the window draw into the notch area, false keeps it out.
     */
    void enableNotch(Activity activity, boolean show);

    /**
     * Writes the notch size into result: result[0] the width, result[1] the height, in pixels;
     * {0, 0} when there is no notch.
     */
    void getNotchRectPX(Activity activity, int[] result);

    int getStatusBarHeightPX(Activity activity);

    boolean isSupportNotch(Activity activity);
}
