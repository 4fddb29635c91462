/*
 * Requests a list of runtime permissions that must all be granted, and shows a dialog that cannot
 * be cancelled before asking again or before opening app settings. request first checks which
 * permissions are denied and may explain them in a dialog before the first ask. The host Activity
 * forwards onRequestPermissionsResult and onActivityResult, which match the stored codes and loop
 * until everything is granted or the settings screen returns. onResult delivers the lists to
 * Result once and clears all state, so setResult must be called before every request; Result also
 * supplies the dialog texts.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPLog;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPUtils;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 全强制权限申请接入类。
 * <p>
 * 所有权限均须通过，被拒绝时弹窗说明后重新申请或引导去应用设置；
 */
public class AllForceWithDialogDPApi implements DPApi {

    private List<String> permList = null;
    private Result result;

    /**
     * -1 means idle; onResult resets both codes so late callbacks of a finished request fall
     * through.
     */
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The return from app settings has no grant data, so onResult re-queries permList through
        // the null lists.
        if (requestCode == reqAppsetActCode) {
            onResult(context, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(final Context context, final int requestPermissionsCode, String[] permissions, int[] grantResults) {
        if (requestPermissionsCode == reqPermissionsCode) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();

            // Parallel arrays: permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED]
            // give granted [CAMERA] and denied [RECORD_AUDIO].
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
                // Index i of the flags lines up with index i of denied, so normalRequire keeps
                // just the denied permissions whose flag is true.
                List<Boolean> rationales = DPUtils.shouldRequestPermissionRationale((Activity) context, denied);
                List<String> normalRequire = new ArrayList<>();
                for (int i = 0; i < rationales.size(); i++) {
                    if (rationales.get(i)) {
                        normalRequire.add(denied.get(i));
                    }
                }
                // No flag is set. The message comes from showGotoSettingContent for every denied
                // permission, and the positive button opens app settings, whose return is finished
                // by onActivityResult.
                if (normalRequire.isEmpty()) {
                    String text = result.showGotoSettingContent(denied);
                    DPDialogParams params = new DPDialogParams();
                    params.canCancel = false;
                    params.message = text;
                    params.cancelContent = "";
                    params.okContent = "去设置";
                    params.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only BUTTON_POSITIVE is handled; any other button leaves the request
                            // open with no result delivered.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    DPUtils.startAppSetting((Activity) context, false, reqAppsetActCode);
                                    break;
                            }
                        }
                    };
                    DPUtils.showDialog(((Activity) context), params);
                } else {
                    // Some flags are set. The text covers only those permissions, but confirming
                    // asks for the whole permList again under the same code, so the answer
                    // re-enters this method.
                    String text = result.showRequireContent(normalRequire);
                    DPDialogParams params = new DPDialogParams();
                    params.canCancel = false;
                    params.message = text;
                    params.cancelContent = "";
                    params.okContent = "确定";
                    params.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    DPUtils.requestPermissons((Activity) context, permList, requestPermissionsCode);
                                    break;
                            }
                        }
                    };
                    DPUtils.showDialog(((Activity) context), params);
                }
            }
        }
    }

    @Override
    public void onResult(Context context, List<String> granted, List<String> denied) {
        // These fill-ins read permList, so they must come before it is cleared.
        if (granted == null) {
            granted = DPUtils.queryPermissions(context, permList, true);
        }
        if (denied == null) {
            denied = DPUtils.queryPermissions(context, permList, false);
        }

        permList = null;
        reqPermissionsCode = -1;
        reqAppsetActCode = -1;

        // Result is dropped after delivering once.
        if (result != null) {
            result.onResult(granted, denied);
            result = null;
        }
    }

    @Override
    public void request(final Context context, final List<String> permList, final int reqPermissionsCode, final int reqAppsetActCode) {
        this.permList = permList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        List<String> denied = DPUtils.queryPermissions(context, permList, false);
        // If nothing is denied, no dialog or prompt is shown and the call finishes with permList
        // as granted.
        if (denied.size() == 0) {
            onResult(context, permList, new ArrayList<String>());
            return;
        }

        if (context instanceof Activity) {
            // 先弹窗介绍，再申请
            denied = DPUtils.queryPermissions(context, this.permList, false);
            // Before the first ask, the flags decide. If none is set, the system request goes out
            // directly. If any is set, the explanation dialog comes first and the request is sent
            // on confirm.
            List<Boolean> rationales = DPUtils.shouldRequestPermissionRationale((Activity) context, denied);
            List<String> normalRequire = new ArrayList<>();
            for (int i = 0; i < rationales.size(); i++) {
                if (rationales.get(i)) {
                    normalRequire.add(denied.get(i));
                }
            }
            if (normalRequire.isEmpty()) {
                DPUtils.requestPermissons(((Activity) context), permList, reqPermissionsCode);
            } else {
                String text = result.showRequireContent(normalRequire);
                DPDialogParams params = new DPDialogParams();
                params.canCancel = false;
                params.message = text;
                params.cancelContent = "";
                params.okContent = "确定";
                params.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                DPUtils.requestPermissons((Activity) context, permList, reqPermissionsCode);
                                break;
                        }
                    }
                };
                DPUtils.showDialog(((Activity) context), params);
            }
        } else {
            // Without an Activity, nothing can be requested, so the present state is reported at
            // once.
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

    /**
     * Besides the outcome, Result provides the dialog texts: showRequireContent for permissions
     * with a flag set, and showGotoSettingContent for the settings prompt.
     */
    public interface Result {

        void onResult(List<String> granted, List<String> denied);

        String showRequireContent(List<String> permList);

        String showGotoSettingContent(List<String> permList);
    }
}
