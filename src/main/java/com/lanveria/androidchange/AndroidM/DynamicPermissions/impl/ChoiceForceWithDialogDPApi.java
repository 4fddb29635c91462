/*
 * Requests forced and optional runtime permissions together and insists only on the forced ones,
 * using dialogs that cannot be cancelled. Both lists are merged into allPermList; before the first
 * ask, a dialog explains the denied permissions that have a flag set. In
 * onRequestPermissionsResult, denials limited to optional permissions finish at once. A denied
 * forced permission leads either to an explanation dialog and a new request for allPermList, or to
 * a dialog that opens app settings, whose return reaches onActivityResult. onResult delivers the
 * lists to Result once and clears the state, so setResult must be called before every request;
 * Result also supplies the dialog texts.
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
 * 可选[强]权限申请接入类。
 * <p>
 * 强制权限被拒绝时弹窗说明后重新申请或引导去应用设置，仅普通权限被拒绝则直接返回结果；
 */
public class ChoiceForceWithDialogDPApi implements DPApi {

    private Result result;
    private List<String> forcePermList = null;
    private List<String> normalPermList = null;
    /**
     * Holds the forced entries first, then the optional ones; it is both what gets requested and
     * what onResult re-queries.
     */
    private List<String> allPermList = null;
    private int reqPermissionsCode = -1;
    private int reqAppsetActCode = -1;

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The return from settings has no grant data, so the null lists make onResult query
        // allPermList.
        if (requestCode == reqAppsetActCode) {
            onResult(context, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(final Context context, final int requestPermissionsCode, String[] permissions, int[] grantResults) {
        if (requestPermissionsCode == reqPermissionsCode) {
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
                // flag stays true only if no denied permission is forced. For example, with forced
                // [CAMERA] and optional [READ_CONTACTS], only READ_CONTACTS denied is reported
                // directly.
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
                    // Whether to ask again or send the user to settings depends only on the flags
                    // of a fresh query of the forced list.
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
                        // 先弹窗介绍，再申请
                        List<Boolean> normalArr = DPUtils.shouldRequestPermissionRationale((Activity) context, denied);
                        List<String> normalRequire = new ArrayList<>();
                        for (int i = 0; i < normalArr.size(); i++) {
                            if (normalArr.get(i)) {
                                normalRequire.add(denied.get(i));
                            }
                        }
                        String text = result.showRequireContent(normalRequire);
                        DPDialogParams params = new DPDialogParams();
                        params.canCancel = false;
                        params.message = text;
                        params.cancelContent = "";
                        params.okContent = "确定";
                        params.clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only BUTTON_POSITIVE is handled; other buttons leave the request
                                // open without a result.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        DPUtils.requestPermissons((Activity) context, allPermList, requestPermissionsCode);
                                        break;
                                }
                            }
                        };
                        DPUtils.showDialog(((Activity) context), params);
                    } else {
                        // No forced denial has a flag set. The settings message names every
                        // permission denied in this round, optional ones included.
                        List<String> normalRequire = denied;
                        String text = result.showGotoSettingContent(normalRequire);
                        DPDialogParams params = new DPDialogParams();
                        params.canCancel = false;
                        params.message = text;
                        params.cancelContent = "";
                        params.okContent = "去设置";
                        params.clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // App settings returns through onActivityResult, which
                                        // finishes with the re-queried state.
                                        DPUtils.startAppSetting((Activity) context, false, reqAppsetActCode);
                                        break;
                                }
                            }
                        };
                        DPUtils.showDialog(((Activity) context), params);
                    }
                }
            } else {
                onResult(context, granted, denied);
            }
        }
    }

    @Override
    public void onResult(Context context, List<String> granted, List<String> denied) {
        // These fill-ins read allPermList, so they must come before it is cleared.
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

        // Result is dropped after one delivery.
        if (result != null) {
            result.onResult(granted, denied);
            result = null;
        }
    }

    @Override
    public void request(Context context, List<String> permList, int reqPermissionsCode, int reqAppsetActCode) {
        // A single list is treated as all forced, with no optional permissions.
        List<String> normalPermList = new ArrayList<>();
        request(context, permList, normalPermList, reqPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void request(final Context context, List<String> forcePermList, List<String> normalPermList, final int reqPermissionsCode, int reqAppsetActCode) {
        this.forcePermList = forcePermList;
        this.normalPermList = normalPermList;
        this.reqPermissionsCode = reqPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        allPermList = new ArrayList<>();
        allPermList.addAll(this.forcePermList);
        allPermList.addAll(this.normalPermList);

        List<String> denied = DPUtils.queryPermissions(context, allPermList, false);
        // If nothing is denied, there is no dialog or prompt, and allPermList is reported as
        // granted.
        if (denied.size() == 0) {
            onResult(context, allPermList, new ArrayList<String>());
            return;
        }

        if (context instanceof Activity) {
            // 先弹窗介绍，再申请
            denied = DPUtils.queryPermissions(context, allPermList, false);
            // Before the first ask, the flags decide. If none is set, the request goes out
            // directly; otherwise the dialog names the flagged permissions first and the request
            // is sent on confirm.
            List<Boolean> rationales = DPUtils.shouldRequestPermissionRationale((Activity) context, denied);
            List<String> normalRequire = new ArrayList<>();
            for (int i = 0; i < rationales.size(); i++) {
                if (rationales.get(i)) {
                    normalRequire.add(denied.get(i));
                }
            }
            if (normalRequire.isEmpty()) {
                DPUtils.requestPermissons(((Activity) context), allPermList, reqPermissionsCode);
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
                                DPUtils.requestPermissons((Activity) context, allPermList, reqPermissionsCode);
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

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Besides the outcome, Result provides the text for the explanation dialog and for the
     * settings dialog.
     */
    public interface Result {

        void onResult(List<String> granted, List<String> denied);

        String showRequireContent(List<String> permList);

        String showGotoSettingContent(List<String> permList);
    }
}
