package com.lanveria.androidchange.AndroidM.DynamicPermissions.api;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 动态权限申请接口。
 * <p>
 * The requesting activity forwards its onRequestPermissionsResult and onActivityResult here;
 * onResult ends each request.
 */
public interface DPApi {

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    void onResult(Context context, List<String> granted, List<String> denied);

    /**
     * reqPermissionsCode goes with the system permission request, reqAppsetActCode with the app
     * settings screen.
     */
    void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode);

    void request(Context context, List<String> forcePermList, List<String> normalPermList, int reqPermissionsCode, int reqAppsetActCode);
}
