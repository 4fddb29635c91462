/*
 * Handles notches on one vendor's O-level devices using system properties, a global setting,
 * hidden Window methods and platform dimen resources. isSupportNotch gates the other notch calls.
 * It needs ro.miui.notch to equal "1" and the Global setting force_black not to be 1. enableNotch
 * then adds or clears a fixed set of window extra flags, and getNotchRectPX reads the notch size
 * from dimen resources. Failures are printed and swallowed, leaving defaults in place.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidO.xiaomi;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

import java.lang.reflect.Method;

/**
 * 适配小米刘海屏手机。
 */
public class XMNotchAPI implements NotchAPI {

    // 获取系统属性
    private String getSystemProperties(String key) {
        // Same reflective reader as in NotchUtils: any failure yields an empty string, and the
        // notch check then fails.
        Class<?> spClz = null;
        try {
            spClz = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
        }
        if (spClz == null) {
            try {
                spClz = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            } catch (ClassNotFoundException e) {
            }
        }
        if (spClz != null) {
            Method method = null;
            try {
                method = spClz.getMethod("get", String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method != null) {
                try {
                    method.setAccessible(true);
                    String value = (String) method.invoke(null, key);
                    if (value != null) {
                        return value.trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    // 小米手机设置全屏模式
    @Override
    public void enableNotch(Activity activity, final boolean show) {
        try {
            Window window = activity.getWindow();
            if (null != window) {
                if (isSupportNotch(activity)) {
                    Method addExtraFlags;
                    // addExtraFlags and clearExtraFlags are not in the public Window API, so they
                    // are found by reflection. If they are absent, the NoSuchMethodException is
                    // caught and the window is left unchanged.
                    if (show)
                        addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
                    else
                        addExtraFlags = Window.class.getMethod("clearExtraFlags", int.class);
                    // MIUI刘海屏扩展标志
                    addExtraFlags.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取小米刘海区的矩形参数
    @Override
    public void getNotchRectPX(Activity activity, int[] result) {
        try {
            // Zeroed inside the try, so an unsupported device or missing resources report {0, 0}.
            result[0] = 0;
            result[1] = 0;
            Resources resources = activity.getResources();
            if (!isSupportNotch(activity) || resources == null) {
                return;
            }
            int resourceId;
            // Height goes to result[1] and width to result[0]. Each lookup is independent, so a
            // device defining only one of the two dimens reports 0 for the other.
            resourceId = resources.getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                result[1] = resources.getDimensionPixelSize(resourceId);
            }

            resourceId = resources.getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                result[0] = resources.getDimensionPixelSize(resourceId);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        int statusBarHeight = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public boolean isSupportNotch(Activity activity) {

        boolean isNotch = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String property = getSystemProperties("ro.miui.notch");
            // force_black defaults to 0 when unset, and a value of 1 makes the device count as
            // having no notch. The property must equal "1" exactly after trimming.
            boolean ishide = Settings.Global.getInt(activity.getContentResolver(), "force_black", 0) == 1;
            isNotch = TextUtils.equals("1", property) && !ishide;
        }

        return isNotch;
    }

}
