package com.evvenix.permission;

import android.content.Context;

import com.yanzhenjie.permission.PermissionListener;

/**
 * Permission entry used by the settings screen. The request itself (rationale dialog and
 * AndPermission call) lives in PermissionHelper; this class only names the permission group.
 */
public class PermissionManager {

    /**
     * 存储权限: asks for READ/WRITE_EXTERNAL_STORAGE; the result arrives in callback.onSucceed or
     * callback.onFailed. The context must be a FragmentActivity for the rationale dialog.
     */
    public static void requestStoragePermission(Context context, PermissionListener callback) {
        PermissionHelper.requestStoragePermissions(context, callback);
    }
}
