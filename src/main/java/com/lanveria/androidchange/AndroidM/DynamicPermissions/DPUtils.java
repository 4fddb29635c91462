package com.lanveria.androidchange.AndroidM.DynamicPermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限的系统调用。
 */
public class DPUtils {

    /**
     * One flag per permission, in the order of permList.
     */
    public static List<Boolean> shouldRequestPermissionRationale(Activity activity, List<String> permList) {
        List<Boolean> rationales = new ArrayList<>();
        for (String permission : permList) {
            rationales.add(activity.shouldShowRequestPermissionRationale(permission));
        }
        return rationales;
    }

    public static void requestPermissons(Activity activity, List<String> permList, int requestCode) {
        activity.requestPermissions(permList.toArray(new String[0]), requestCode);
    }

    /**
     * Opens this app's details screen in the system settings; the return comes to the activity's
     * onActivityResult with requestCode. With newTask the screen opens in its own task, and the
     * activity gets its result at once as cancelled.
     */
    public static void startAppSetting(Activity activity, boolean newTask, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The permissions of permList that are granted (granted true) or denied (granted false), in
     * the order of permList. Before Android M there is nothing to ask: permissions come with the
     * install.
     */
    public static List<String> queryPermissions(Context context, List<String> permList, boolean granted) {
        List<String> result = new ArrayList<>();
        for (String permission : permList) {
            boolean isGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (isGranted == granted) {
                result.add(permission);
            }
        }
        return result;
    }

    public static void showDialog(Activity activity, DPDialogParams params) {
        new AlertDialog.Builder(activity)
                .setMessage(params.message)
                .setCancelable(params.canCancel)
                .setPositiveButton(params.okContent, params.clickListener)
                .setNegativeButton(params.cancelContent, params.clickListener)
                .show();
    }
}
