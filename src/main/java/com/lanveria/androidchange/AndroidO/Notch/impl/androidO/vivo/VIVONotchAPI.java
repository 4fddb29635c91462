/*
 * Inherits everything from OPPONotchAPI except notch detection. Detection reflectively calls the
 * vendor's FtFeature.isFeatureSupport with the VIVO_NOTCH constant. Any inherited method that
 * calls isSupportNotch on this object reaches this override through virtual dispatch.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl.androidO.vivo;

import android.app.Activity;
import android.os.Build;

import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo.OPPONotchAPI;

import java.lang.reflect.Method;

/**
 * 适配VIVO刘海屏手机。
 */
public class VIVONotchAPI extends OPPONotchAPI {

    /**
     * VIVO刘海屏特性标识
     */
    private static final int VIVO_NOTCH = 0x00000020;
    private static final String FtFeatureUtilVivoClassName = "android.util.FtFeature";

    @Override
    public boolean isSupportNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isNotch = false;
            try {
                Class<?> ftFeature = activity.getClassLoader().loadClass(FtFeatureUtilVivoClassName);
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                // Any load or call failure leaves isNotch false; below O no check is made and the
                // result is false.
                isNotch = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isNotch;
        }
        return false;
    }

}
