/*
 * Runs one column subscribe or unsubscribe request at a time for an Activity, showing a loading
 * dialog while it waits. subscribe stores the column and type in fields, builds form parameters
 * and passes them to ColumnApi. ColumnApi reports back through this class's ResponseListener
 * methods, which read those same fields. On a confirmed reply the shared ColumnCache is refreshed,
 * inserted into or deleted from before the SubscribeCallback hears the outcome. A toast reports
 * success or failure in either direction, and cancel drops requests tagged with TAG.
 */
package com.evvenix.module.sns.news.column;

import android.app.Activity;

import com.evvenix.attention.bean.ColumnSubcribedBean.Columns;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.column.api.ColumnApi;
import com.evvenix.module.sns.news.column.bean.ColumnSubcResultBean;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ColumnSubscriberHelper implements ResponseListener {
    /**
     * Tag for every request this helper sends, so cancel can drop them all through
     * ColumnApi.cancelRequests.
     */
    private static final String TAG = "ColumnSubscriberHelper";
    private Activity activity;
    private LoadingDialog loadingDialog;
    private ColumnApi api;
    private SubscribeCallback callback;
    /**
     * Set when a request goes out and cleared in onSuccess or onError; while it is set, further
     * subscribe calls return at once.
     */
    private boolean requesting;
    /**
     * Column and type of the request in flight, read back by the response handlers to pick the
     * toast, the cache action and the callback arguments.
     */
    private Columns column;
    private SubscriberType type;

    /**
     * Registers this object as the API listener, so every ColumnApi result for this helper lands
     * in onSuccess or onError below.
     */
    public ColumnSubscriberHelper(Activity activity, SubscribeCallback callback){
        this.activity = activity;
        this.callback = callback;
        api = new ColumnApi();
        api.setListener(this);
        loadingDialog = new LoadingDialog(this.activity);
    }

    public void cancel(){
        if (api != null){
            api.cancelRequests(TAG);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns without a request when the network is down (after a toast), when a request is
     * pending, or when column is null. The network check runs first, so that toast can appear even
     * for a null column.
     */
    public void subscribe(Columns column, SubscriberType type){
        if (!NetworkUtil.isNetworkAvailable(this.activity)) {
            ToastUtil.showToast(this.activity, this.activity.getResources().getString(R.string.no_network_tip));
            return;
        }
        if (this.requesting) return;
        if (column == null) return;
        this.requesting = true;
        this.column = column;
        this.type = type;
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", column.getGame());
        params.put("params[column_id]", column.getColumn_id());
        // The server gets "1" for SUBSCRIBER and "0" for any other type, including null.
        params.put("params[type]", type == SubscriberType.SUBSCRIBER ? "1" : "0");
        // Login state, not type, picks the ColumnApi method; the analytics event fires only for a
        // logged-in SUBSCRIBER request.
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            if (type == SubscriberType.SUBSCRIBER) {
                MobclickAgent.onEvent(this.activity, "Subscriber");
            }
            this.api.subscribeColumn(params, 40, TAG);
        } else {
            this.api.unsubscribeColumn(params, 40, TAG);
        }
    }

    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        boolean result = false;
        ColumnSubcResultBean subcResultBean = null;
        // If the Activity is finishing, the reply is dropped: no toast, cache change or callback.
        if (this.activity.isFinishing()) return;
        this.requesting = false;
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        // Success needs a non-null bean whose code is the string "200" and whose data reports a
        // true result; the cast assumes ColumnApi parsed a ColumnSubcResultBean.
        if (bean != null && "200".equals(bean.getCode())) {
            subcResultBean = (ColumnSubcResultBean)bean;
            if (subcResultBean.getData() != null && subcResultBean.getData().isResult()) {
                result = true;
            }
        }
        // Example: type UNSUBSCRIBER with result false picks column_unsubscriber_failed.
        int resultRes = this.type == SubscriberType.SUBSCRIBER ? (result ? R.string.column_subscriber_success : R.string.column_subscriber_failed) : (result ? R.string.column_unsubscriber_success : R.string.column_unsubscriber_failed);
        ToastUtil.showToast(this.activity, this.activity.getString(resultRes));
        if (result) {
            if (this.type == SubscriberType.SUBSCRIBER) {
                // A column already cached only gets its latest id and time refreshed; a new one
                // takes them from the reply before insertion, so the cached copy carries them.
                if (com.evvenix.attention.ColumnCache.getInstance().containsColumn(this.column)) {
                    com.evvenix.attention.ColumnCache.getInstance().updateLatest(this.column, subcResultBean.getData().getLatest_id(), subcResultBean.getData().getLatest_id_time());
                } else {
                    this.column.setLatest_id(subcResultBean.getData().getLatest_id());
                    this.column.setLatest_id_time(subcResultBean.getData().getLatest_id_time());
                    com.evvenix.attention.ColumnCache.getInstance().insertColumn(this.column);
                }
            } else {
                com.evvenix.attention.ColumnCache.getInstance().deleteColumn(this.column);
            }
        }
        if (this.callback != null) {
            this.callback.onResult(this.column, this.type, result);
        }
    }

    /**
     * Any error counts as failure in the stored direction: the flag clears, the dialog hides and
     * the callback gets false with the stored column and type.
     */
    @Override
    public void onError(VolleyError error, int requestCode) {
        this.requesting = false;
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        ToastUtil.showToast(this.activity, this.activity.getString(this.type == SubscriberType.SUBSCRIBER ? R.string.column_subscriber_failed : R.string.column_unsubscriber_failed));
        if (this.callback != null) {
            this.callback.onResult(this.column, this.type, false);
        }
    }

    public enum SubscriberType {
        SUBSCRIBER,
        UNSUBSCRIBER;

    }

    /**
     * Receives the column and type of the finished request, with success true only when the server
     * confirmed the change.
     */
    public interface SubscribeCallback {
        void onResult(Columns column, SubscriberType type, boolean success);
    }

}
