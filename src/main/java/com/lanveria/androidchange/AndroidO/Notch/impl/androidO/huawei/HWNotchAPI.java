/*
 * Handles notches on one vendor's O-level devices by reaching vendor classes through reflection.
 * isSupportNotch gates the other notch calls. It needs the vendor's hasNotchInScreen to report
 * true and the Secure setting display_notch_status to read 0. When it fails, enableNotch does
 * nothing and getNotchRectPX leaves zeros. enableNotch wraps the window's LayoutParams in the
 * vendor LayoutParamsEx and adds or clears FLAG_NOTCH_SUPPORT; getNotchRectPX copies the
 * vendor-reported size. Reflection failures are printed and swallowed.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidO.huawei;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 适配华为刘海屏手机。
 */
public class HWNotchAPI implements NotchAPI {

    /**
     * 刘海屏全屏显示FLAG
     */
    public final static int FLAG_NOTCH_SUPPORT = 0x00010000;
    /**
     * 华为刘海屏Settings.Secure属性
     */
    public final static String DISPLAY_NOTCH_STATUS = "display_notch_status";

    /**
     * Looked up by name at run time, so this class still loads on devices without these vendor
     * classes.
     */
    private static final String HWNotchSizeUtilClassName = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String HWLayoutParamsExClassName = "com.huawei.android.view.LayoutParamsEx";


    @Override
    public void enableNotch(Activity activity, final boolean show) {
        try {
            Window window = activity.getWindow();
            if (null != window) {
                if (isSupportNotch(activity)) {//刘海屏手机需要设置全屏显示
                    final WindowManager.LayoutParams layoutParams = window.getAttributes();
                    Class<?> layoutParamsExCls = Class.forName(HWLayoutParamsExClassName);
                    Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                    Object layoutParamsExObj = con.newInstance(layoutParams);
                    // show only selects the method: addHwFlags when true, clearHwFlags when false,
                    // each given the same constant.
                    Method hwFlagsMethod = layoutParamsExCls.getMethod("addHwFlags", int.class);
                    if (!show)
                        hwFlagsMethod = layoutParamsExCls.getMethod("clearHwFlags", int.class);
                    hwFlagsMethod.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                    // Writing the attributes back makes a shown window apply the new flag.
                    window.setAttributes(layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNotchRectPX(Activity activity, int[] result) {
        // result needs at least two slots. It is zeroed first, so an unsupported device or a
        // reflection failure reports {0, 0}.
        result[0] = 0;
        result[1] = 0;
        try {
            if (!isSupportNotch(activity))
                return;

            // 获取刘海屏宽高的方法
            Class hwNotchSizeUtil = activity.getClassLoader().loadClass(
                    HWNotchSizeUtilClassName);
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            // getNotchSize is static, so the Class passed as receiver is ignored; the first two
            // entries of its array are copied in order.
            int[] resultArray = (int[]) get.invoke(hwNotchSizeUtil);
            result[0] = resultArray[0];
            result[1] = resultArray[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform defines no status_bar_height dimen, and the
        // method then returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public boolean isSupportNotch(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class hwNotchSizeUtil = activity.getClassLoader().loadClass(HWNotchSizeUtilClassName);
                Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                get.setAccessible(true);
                boolean ret = (boolean) get.invoke(hwNotchSizeUtil);

                // An absent setting reads as 0, leaving hasNotchInScreen to decide alone; any
                // non-zero value makes the method return false.
                int displayNotchStatus = Settings.Secure.getInt(activity.getContentResolver(),
                        DISPLAY_NOTCH_STATUS, 0);
                return displayNotchStatus == 0 && ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


}
