/*
 * Requests a list of runtime permissions that must all be granted, retrying or opening app
 * settings without any dialog. request stores the list and both request codes; the host Activity
 * forwards onRequestPermissionsResult and onActivityResult, which match those codes and either ask
 * again or finish through onResult. onResult hands the granted and denied lists to Result once and
 * then clears all request state, so setResult has to be called before each request.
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
 * 全强制权限申请接入类。
 * <p>
 * 所有权限均须通过，被拒绝时重新申请或引导去应用设置，不弹窗交互；
 */
public class AllForceNotDialogDPApi implements DPApi {

    private List<String> permList = null;
    private Result result;

    /**
     * Both codes stay -1 while no request is open; onResult resets them so callbacks for a
     * finished request no longer match.
     */
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The return from app settings carries no grant data, so the null lists make onResult
        // query the current state of permList.
        if (requestCode == reqAppsetActCode) {
            onResult(context, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == reqPermissionsCode) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();

            // The two arrays run in parallel: permissions [CAMERA, RECORD_AUDIO] with results
            // [GRANTED, DENIED] give granted [CAMERA] and denied [RECORD_AUDIO].
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }

            if (denied.isEmpty()) {
                onResult(context, granted, denied);
            } else {
                List<Boolean> rationales = DPUtils.shouldRequestPermissionRationale((Activity) context, denied);
                boolean hasRationale = false;
                for (Boolean rationale : rationales) {
                    if (rationale) {
                        hasRationale = true;
                        break;
                    }
                }
                // One true flag among the denied permissions is enough to ask again, and the whole
                // permList goes out under the same code. The answer re-enters this method, so the
                // loop lasts until all are granted or no flag is set.
                if (hasRationale) {
                    DPUtils.requestPermissons((Activity) context, permList, requestCode);
                } else {
                    // With no flag set, app settings is opened, and its return is finished by
                    // onActivityResult.
                    DPUtils.startAppSetting((Activity) context, false, reqAppsetActCode);
                }
            }
        }
    }

    @Override
    public void onResult(Context context, List<String> granted, List<String> denied) {
        // These fill-ins query permList, so they must run before it is cleared below.
        if (granted == null) {
            granted = DPUtils.queryPermissions(context, permList, true);
        }
        if (denied == null) {
            denied = DPUtils.queryPermissions(context, permList, false);
        }

        permList = null;
        reqPermissionsCode = -1;
        reqAppsetActCode = -1;

        // Result is dropped after one delivery.
        if (result != null) {
            result.onResult(granted, denied);
            result = null;
        }
    }

    @Override
    public void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode) {
        this.permList = permList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        List<String> denied = DPUtils.queryPermissions(context, permList, false);
        // If nothing is denied, the system prompt is skipped and the call finishes at once with
        // permList as granted.
        if (denied.size() == 0) {
            onResult(context, permList, new ArrayList<String>());
            return;
        }

        if (context instanceof Activity) {
            DPUtils.requestPermissons(((Activity) context), permList, reqPermissionsCode);
        } else {
            // No request can be sent without an Activity, so the current state is reported
            // straight away.
            DPLog.log("only support activity");
            onResult(context, null, null);
        }
    }

    @Override
    public void request(Context context, List<String> forcePermList, List<String> normalPermList, int reqPermissionsCode, int reqAppsetActCode) {
        // Both lists are joined into a new one, used as the one all-required list; the caller's
        // lists stay as they are.
        List<String> allPermList = new ArrayList<>(forcePermList);
        allPermList.addAll(normalPermList);
        request(context, allPermList, reqPermissionsCode, reqAppsetActCode);
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public interface Result {
        void onResult(List<String> granted, List<String> denied);
    }
}
