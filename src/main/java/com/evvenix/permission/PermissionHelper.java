/*
 * Shows a write-settings prompt and runs runtime permission requests through AndPermission, using
 * the same PermissionDialog for both. The write-settings path is gated by the static
 * writeSettingsDialogShowing flag unless force is true. A non-forced call claims the flag. The
 * positive button releases it after opening the system settings screen. The negative button leaves
 * it set, so later non-forced calls return at once. The public request methods differ only in the
 * permission array they pass to the private requestPermissions, which attaches the caller's
 * listener and a rationale dialog whose buttons resume or cancel the pending request.
 */
package com.evvenix.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

public class PermissionHelper {

    /**
     * Static, so it is shared by every caller in the process; inside this class only a positive
     * click on a non-forced dialog sets it back to false.
     */
    public static boolean writeSettingsDialogShowing = false; //WRITE_SETTINGS权限对话框是否被屏蔽，true:正在展示或已被取消，不再弹出，false：可以弹出

    /**
     * WRITE_SETTINGS权限对话框展示入口
     * @param context 外部页面的context
     */
    public static void showWriteSettingsDialog(Context context) {
        // Non-forced entry: repeated calls while a dialog is up, or after the user cancelled, show
        // nothing.
        showWriteSettings(context, false);
    }

    /**
     * With force true the flag is neither checked nor changed, so a forced dialog can appear even
     * after a cancel, and its buttons leave the gate as they found it.
     */
    public static void showWriteSettings(final Context context, final boolean force) {
        if (!force) {
            if (writeSettingsDialogShowing) { // 对话框显示中或已被取消，直接返回
                return;
            } else { // 对话框未显示，设置为显示中
                // Claimed before the dialog is built, so a second non-forced call arriving before
                // show() also returns early.
                writeSettingsDialogShowing = true;
            }
        }

        final PermissionDialog dialog = new PermissionDialog();
        String permission_tips = "信任是美好的开始，请授权相关权限，让我们更好的为你服务";
        dialog.setMessage(permission_tips);
        dialog.setNegativeText("取消");
        dialog.setPositiveText("去授权");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NBSEventTraceEngine enter/exit pair brackets the click body for tracing; new
                // click code belongs between the two calls.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI points the settings screen at this app's own entry for the
                // WRITE_SETTINGS grant.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // NEW_TASK lets startActivity succeed even from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dialog.dismiss();

                if (!force) {
                    // Released only here, so the next non-forced call can show the prompt again,
                    // for example if the user comes back without granting.
                    writeSettingsDialogShowing = false; //授权入口已点击，对话框关闭
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                if (!force) {
                    // Reasserts the flag already set on entry, so later non-forced calls stay
                    // suppressed.
                    writeSettingsDialogShowing = true; //取消按钮被点击，保持屏蔽，不再弹出
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The context must be a FragmentActivity; unlike the rationale path, this show() is not
        // wrapped in a try.
        dialog.show(((FragmentActivity) context));


    }

    public static void requestBasicPermissions(Context context, PermissionListener callback) {
        requestPermissions(context, callback, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION

        },"信任是美好的开始，请授权相关权限，让我们更好的为你服务", true);
    }


    /**
     * Checks only phone state and the two storage permissions, not the location ones that
     * requestBasicPermissions asks for, so it can return true while location is still denied.
     */
    public static boolean hasBasicPermissions(Context context) {
        return AndPermission.hasPermission(context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 存储权限
     */
    public static void requestStoragePermissions(Context context, PermissionListener callback) {
        requestPermissions(context, callback, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        },"信任是美好的开始，请授权相关权限，让我们更好的为你服务", true);
    }

    /**
     * 录音权限
     */
    public static void requestRecordAudioPermissions(Context context, PermissionListener callback) {
        requestPermissions(context, callback, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, "信任是美好的开始，请授权相关权限，让我们更好的为你服务", true);
    }

    /**
     * 相机权限
     */
    public static void requestCameraPermission(Context context, PermissionListener callback) {
        requestPermissions(context, callback, new String[]{
                Manifest.permission.CAMERA
        },"信任是美好的开始，请授权相关权限，让我们更好的为你服务", true);
    }

    /**
     * 相机和文件读写权限
     */
    public static void requestCameraAndStoragePermissions(Context context, PermissionListener callback) {
        requestPermissions(context, callback, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        },"信任是美好的开始，请授权相关权限，让我们更好的为你服务", true);
    }

    /**
     * 权限申请
     */
    private static void requestPermissions(final Context context,
                                           final PermissionListener callback,
                                           final String[] permissions,
                                           final String message,
                                           final boolean showRationale) {
        // A null context starts no request, so the caller's listener is never invoked.
        if (context == null) {
            return;
        }
        // Every request from this class uses request code 1100, so the listener sees the same code
        // whatever permission set was asked for; start() launches the request, and the rationale
        // listener below runs when the library asks for a rationale.
        AndPermission.with(context)
        .requestCode(1100).permission(permissions)
                .callback(callback).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale request) {
                // Without a rationale the dialog is skipped and request.cancel() is called directly;
                // every caller in this class passes true.
                if (!showRationale) {
                    request.cancel();
                    return;
                }

                // A new dialog is built for each rationale; its text is the caller's message,
                // which every public method here sets to the same string.
                final PermissionDialog dialog = new PermissionDialog();
                String permission_tips = message;
                dialog.setMessage(permission_tips);
                dialog.setNegativeText("取消");
                dialog.setPositiveText("去授权");
                //授权
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Only the positive button calls request.resume(); the negative button
                        // dismisses and cancels the request.
                        request.resume();
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                //取消
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        request.cancel();
                        dialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // If showing fails, for example on the FragmentActivity cast, the exception is
                // only printed and neither resume() nor cancel() is reached on that path.
                try {
                    dialog.show(((FragmentActivity) context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }




}
