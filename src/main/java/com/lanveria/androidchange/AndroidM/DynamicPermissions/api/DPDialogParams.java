package com.lanveria.androidchange.AndroidM.DynamicPermissions.api;

import android.content.DialogInterface;

/**
 * 权限说明弹窗的参数。An empty cancelContent shows no cancel button; clickListener gets both
 * buttons.
 */
public class DPDialogParams {
    public boolean canCancel;
    public String message;
    public String cancelContent;
    public String okContent;
    public DialogInterface.OnClickListener clickListener;
}
