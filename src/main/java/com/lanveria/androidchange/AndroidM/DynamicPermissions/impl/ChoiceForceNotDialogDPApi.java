/*
 * Requests forced and optional runtime permissions together, insisting only on the forced ones,
 * with no dialog. Both lists are merged into allPermList, which is requested as a whole. When a
 * forced permission is denied, the whole set is asked again or app settings is opened; denials
 * limited to optional permissions finish at once. onResult reports granted and denied lists for
 * allPermList to Result once and clears the state, so setResult precedes each request.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPLog;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPUtils;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选[强]权限申请接入类。
 * <p>
 * 强制权限被拒绝时重新申请或引导去应用设置，仅普通权限被拒绝则直接返回结果，不弹窗交互；
 */
public class ChoiceForceNotDialogDPApi implements DPApi {

    private Result result;
    private List<String> forcePermList = null;
    private List<String> normalPermList = null;
    /**
     * Holds the forced entries first, then the optional ones; it is both what gets requested and
     * what onResult queries.
     */
    private List<String> allPermList = null;
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The return from settings carries no grant data, so onResult re-queries allPermList.
        if (requestCode == reqAppsetActCode) {
            onResult(context, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == reqPermissionsCode) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();

            // Parallel arrays: [CAMERA, READ_CONTACTS] with [GRANTED, DENIED] give granted
            // [CAMERA] and denied [READ_CONTACTS].
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }

            if (!denied.isEmpty()) {
                // flag stays true only if no denied permission is in forcePermList. For example,
                // with forced [CAMERA] and optional [READ_CONTACTS], only READ_CONTACTS denied
                // ends at once with that split.
                boolean flag = true;
                // 只要有未通过权限是强制的，都要按照强制处理
                for (int i = 0; i < denied.size(); i++) {
                    if (forcePermList.contains(denied.get(i))) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    onResult(context, granted, denied);
                } else {
                    // The flags come from a fresh query of the forced list only, so denied
                    // optional permissions do not decide between asking again and opening
                    // settings.
                    List<String> forceDenied = DPUtils.queryPermissions(context, this.forcePermList, false);
                    List<Boolean> rationales = DPUtils.shouldRequestPermissionRationale((Activity) context, forceDenied);
                    flag = false;
                    for (Boolean rationale : rationales) {
                        if (rationale) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        // The retry asks for allPermList under the same code, so denied optional
                        // permissions are asked again too.
                        DPUtils.requestPermissons((Activity) context, allPermList, requestCode);
                    } else {
                        DPUtils.startAppSetting((Activity) context, false, reqAppsetActCode);
                    }
                }
            } else {
                onResult(context, granted, denied);
            }
        }
    }

    @Override
    public void onResult(Context context, List<String> granted, List<String> denied) {
        // These queries read allPermList, so they run before it is cleared.
        if (granted == null) {
            granted = DPUtils.queryPermissions(context, allPermList, true);
        }
        if (denied == null) {
            denied = DPUtils.queryPermissions(context, allPermList, false);
        }

        forcePermList = null;
        normalPermList = null;
        allPermList = null;
        reqPermissionsCode = -1;
        reqAppsetActCode = -1;

        if (result != null) {
            result.onResult(granted, denied);
            result = null;
        }
    }

    @Override
    public void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode) {
        // A single list is treated as all forced, with an empty optional list.
        List<String> normalPermList = new ArrayList<>();
        request(context, permList, normalPermList, reqPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void request(Context context, List<String> forcePermList, List<String> normalPermList, int reqPermissionsCode, int reqAppsetActCode) {
        this.forcePermList = forcePermList;
        this.normalPermList = normalPermList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        allPermList = new ArrayList<>();
        allPermList.addAll(this.forcePermList);
        allPermList.addAll(this.normalPermList);

        List<String> denied = DPUtils.queryPermissions(context, allPermList, false);
        // If nothing is denied across both lists, the call finishes at once with allPermList as
        // granted.
        if (denied.size() == 0) {
            onResult(context, allPermList, new ArrayList<String>());
            return;
        }

        if (context instanceof Activity) {
            DPUtils.requestPermissons(((Activity) context), allPermList, reqPermissionsCode);
        } else {
            // No request is possible without an Activity, so the current state is reported at
            // once.
            DPLog.log("only support activity");
            onResult(context, null, null);
        }
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public interface Result {
        void onResult(List<String> granted, List<String> denied);
    }
}
