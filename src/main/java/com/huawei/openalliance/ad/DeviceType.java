/*
 * Integer device-type codes; SplashActivity passes PHONE to the splash ad slot.
 */
package com.huawei.openalliance.ad;

public interface DeviceType {
    public static final int BOX = 7;
    public static final int PHONE = 4;
    public static final int TABLET = 5;
}
