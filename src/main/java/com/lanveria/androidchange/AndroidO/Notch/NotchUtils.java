/*
 * Chooses one NotchAPI implementation for the running device and hands the same object to every
 * caller through a lazily created process-wide instance. The constructor runs init once. init
 * checks the SDK level and, only on O-level releases below P, tests vendor system properties
 * through a reflective SystemProperties reader. A fallback means the stored api is never null, and
 * the choice is never revisited afterwards.
 */
package com.lanveria.androidchange.AndroidO.Notch;

import android.os.Build;
import android.text.TextUtils;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.UnsupportNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.huawei.HWNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.oppo.OPPONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.vivo.VIVONotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidO.xiaomi.XMNotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.androidP.AndroidAPI;

import java.lang.reflect.Method;

/**
 * Notch Manager Utils
 */
public class NotchUtils {

    /**
     * Assigned only by init during construction, and non-null once the constructor returns.
     */
    private NotchAPI api;

    private NotchUtils() {
        init();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this nested class, so
     * detection runs lazily and once, under class-initialisation locking.
     */
    private static class SingletonHolder {
        private static NotchUtils INSTANCE = new NotchUtils();
    }

    public static NotchUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 获取系统属性
    private String getSystemProperties(String key) {
        // Reads the property through the hidden android.os.SystemProperties.get(String). It tries
        // Class.forName first and the system class loader second. A missing class, a missing
        // method, a failed call or a null value all end in the empty string, so callers only need
        // an emptiness test.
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
                    // A null receiver works because get is static; trimming makes a
                    // whitespace-only value count as empty.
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

    private void init() {
        // P and above always uses the platform cutout API, whatever the vendor. On O-level devices
        // the tests run in the order shown and the first match wins. Example: SDK_INT 26 with only
        // ro.vivo.os.name non-empty fails the first three tests and gets VIVONotchAPI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {   // android p
            api = new AndroidAPI();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // android o
            // 华为
            if (isHuaWei()) {
                api = new HWNotchAPI();
            }
            // 小米
            else if (isMiui()) {
                api = new XMNotchAPI();
            }
            // OPPO
            else if (isOppo()) {
                api = new OPPONotchAPI();
            }
            // VIVO
            else if (isVivo()) {
                api = new VIVONotchAPI();
            }
        }
        // 不支持刘海屏系统
        if (api == null) {
            api = new UnsupportNotchAPI();
        }
    }

    // 是否华为手机
    private boolean isHuaWei() {
        // Any non-empty value counts as a match; the content itself is not inspected.
        String property = getSystemProperties("ro.build.version.emui");
        return !TextUtils.isEmpty(property);
    }

    // 是否小米手机
    private boolean isMiui() {
        String property = getSystemProperties("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(property);
    }

    // 是否VIVO手机
    private boolean isVivo() {
        String property = getSystemProperties("ro.vivo.os.name");
        return !TextUtils.isEmpty(property);
    }

    // 是否OPPO手机
    private boolean isOppo() {
        String property = getSystemProperties("ro.build.version.opporom");
        return !TextUtils.isEmpty(property);
    }

    public NotchAPI getApi() {
        return api;
    }
}
