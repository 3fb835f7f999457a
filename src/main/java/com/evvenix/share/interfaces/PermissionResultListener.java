package com.evvenix.share.interfaces;

import java.util.List;

/**
 * Result of BaseActivity.checkPermissions: the permissions granted and those denied (empty when
 * all were granted). Sharing writes the shared image to storage, so share screens ask first.
 */
public interface PermissionResultListener {

    void onPermissionsResult(int requestCode, List<String> granted, List<String> denied);
}
