package com.evvenix.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppContext;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the client version to the backend and offers the newer version it answers with.
 * <p>
 * Request: api {@link #UPDATE_API} with params[version_name], params[version_code],
 * params[channel], params[platform]=android and the api version passed by the caller. Reply data:
 * {"has_update":0|1, "force":0|1, "version":"1.2.0", "url":"http://.../app.apk", "desc":"..."}.
 * With an update a dialog offers the download (the apk goes through ApkDownloadManager); a forced
 * update can't be put off.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /**
     * The api name of the version check.
     */
    public static final String UPDATE_API = "version.check";

    private static UpdateManager instance;

    private boolean checking;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public interface UpdateCallback {
        /**
         * hasNewVersion: the backend offers a newer version.
         */
        void onResult(boolean hasNewVersion);
    }

    /**
     * @param showResult true when the user asked for the check (settings): "already latest" and
     *                   network failures are then told; the start-up check stays silent.
     * @param apiVersion the api version of the request, e.g. "v2"
     */
    public void checkUpdate(final Activity activity, final UpdateCallback callback, final boolean showResult,
                            String apiVersion) {
        synchronized (this) {
            if (checking) {
                return;
            }
            checking = true;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("api", UPDATE_API);
        params.put("params[version_name]", BroadcastActions.getVersionName(activity));
        params.put("params[version_code]", String.valueOf(getVersionCode(activity)));
        params.put("params[channel]", BroadcastActions.getChannel(activity));
        params.put("params[platform]", "android");
        GameApiClient.sendRequest(params, TAG, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                finish();
                JSONObject data = null;
                try {
                    JSONObject reply = JSON.parseObject(response);
                    if (reply != null && "200".equals(reply.getString("code"))) {
                        data = reply.getJSONObject("data");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "bad update reply", e);
                }
                boolean hasUpdate = data != null && data.getIntValue("has_update") == 1
                        && !TextUtils.isEmpty(data.getString("url"));
                if (hasUpdate) {
                    showUpdateDialog(activity, data);
                } else if (showResult) {
                    ToastUtil.showToast(activity, "已经是最新的了");
                }
                if (callback != null) {
                    callback.onResult(hasUpdate);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finish();
                if (showResult) {
                    ToastUtil.showToast(activity, "检查更新失败，请检查网络");
                }
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }, false, apiVersion);
    }

    private synchronized void finish() {
        checking = false;
    }

    private void showUpdateDialog(final Activity activity, JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String url = data.getString("url");
        final String version = data.getString("version");
        boolean force = data.getIntValue("force") == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + (TextUtils.isEmpty(version) ? "" : " " + version))
                .setMessage(TextUtils.isEmpty(data.getString("desc")) ? "是否下载新版本？" : data.getString("desc"))
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AppContext.getInstance().getApkDownloadManager() != null) {
                            AppContext.getInstance().getApkDownloadManager().download(activity, url,
                                    "新版本" + (TextUtils.isEmpty(version) ? "" : version));
                        }
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
