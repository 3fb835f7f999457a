package com.evvenix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.ActivityRouter;
import com.evvenix.base.AppContext;
import com.evvenix.bean.ShareBaseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The JavaScript bridge of the app's web pages, added to a WebView as "androidInterface".
 * <p>
 * A page calls {@code androidInterface.callNative(method, paramsJson[, callbackName])}; the answer
 * is a code: 0 done, -1 the call is not offered on this page, -2 bad parameters, -3 the call needs
 * a logged-in user and the login screen was opened (a screen's hook may answer other negative
 * codes). Calls are handled on the main thread. Common calls:
 * modifyPageTitle {title}, sharePage {title, desc, url, imgLink}, imageClick {url}, videoClick,
 * guessBet, guessRank, expressionExchange, openCharge {chargeType, isReload, jsReloadName},
 * gotoNextCompetitionGroup {dataId}, login (answered later: the page's callback receives 0 when the
 * user is logged in, -1 otherwise), checkFeature {name} (0 when the page may show that feature; the
 * screens' PageFeatureListeners are told). Calls a page type must switch on (JSCallFeature):
 * openTopic {topic_id, game}, openUserCenter {user_id}, openVideoSource, downloadVideo.
 * <p>
 * A screen subclasses it and overrides the hooks it supports; a hook not overridden answers -1.
 */
public class JSCallHelper_new {

    private static final String TAG = "JSCallHelper";

    public static final int CODE_OK = 0;
    public static final int CODE_UNSUPPORTED = -1;
    public static final int CODE_BAD_PARAMS = -2;
    public static final int CODE_NEED_LOGIN = -3;

    /**
     * Route ids of the pages the bridge opens (GameApplication's route tables).
     */
    private static final int CONTENT_PAGE_TOPIC_DETAIL = 0;
    private static final int USER_PAGE_USER_CENTER = 1;
    private static final int LOGIN_REQUEST_CODE = 801;

    /**
     * Calls answered later, when the app learns the result (see notifyJSCallListener).
     */
    public enum JSCallType {
        /**
         * The login the page asked for ended; the screen passes the request code 801 result.
         */
        NATIVE_LOGIN
    }

    private static final Map<JSCallType, List<PendingCall>> pendingCalls =
            new EnumMap<JSCallType, List<PendingCall>>(JSCallType.class);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected WebView mWebView;

    /**
     * The kind of page, which decides the calls switched on through JSCallFeature.
     */
    protected JSCallFeature.FeatureType mJsCallFeatureType = JSCallFeature.FeatureType.TYPE_WEB_PLAY;

    public JSCallHelper_new(Context context, WebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    @JavascriptInterface
    public int callNative(String method, String params) {
        return callNative(method, params, null);
    }

    @JavascriptInterface
    public int callNative(final String method, final String params, final String callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return dispatch(method, params, callback);
        }
        final int[] result = {CODE_UNSUPPORTED};
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = dispatch(method, params, callback);
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private int dispatch(String method, String params, String callback) {
        if (TextUtils.isEmpty(method)) {
            return CODE_BAD_PARAMS;
        }
        JSONObject json;
        try {
            json = TextUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params);
        } catch (Exception e) {
            return CODE_BAD_PARAMS;
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if ("modifyPageTitle".equals(method)) {
                return onModifyPageTitle(json.getString("title"));
            } else if ("sharePage".equals(method)) {
                return onSharePage(json.toJavaObject(ShareBaseBean.class));
            } else if ("imageClick".equals(method)) {
                return onImageClick(json);
            } else if ("expressionExchange".equals(method)) {
                return onExpressionExchange(json);
            } else if ("openCharge".equals(method)) {
                return onOpenChargeClick(json);
            } else if ("gotoNextCompetitionGroup".equals(method)) {
                return gotoNextCompetitionGroup(json);
            } else if ("videoClick".equals(method)) {
                return onVideoClick(json);
            } else if ("guessBet".equals(method)) {
                return onGuessBetClick(json);
            } else if ("guessRank".equals(method)) {
                return onGuessRankClick(json);
            } else if ("login".equals(method)) {
                return login(callback);
            } else if ("checkFeature".equals(method)) {
                return checkFeature(json.getString("name"));
            } else if (!JSCallFeature.isEnabled(mJsCallFeatureType, method)) {
                return CODE_UNSUPPORTED;
            } else if (JSCallFeature.isLoginRequired(mJsCallFeatureType, method) && !isLoggedIn()) {
                return openLogin();
            } else if ("openTopic".equals(method)) {
                return openTopic(json);
            } else if ("openUserCenter".equals(method)) {
                return openUserCenter(json);
            } else if ("openVideoSource".equals(method)) {
                return onVideoSourceClick(json);
            } else if ("downloadVideo".equals(method)) {
                return onVideoDownloadClick(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "call " + method + " failed", e);
            return CODE_BAD_PARAMS;
        }
        return CODE_UNSUPPORTED;
    }

    protected int onModifyPageTitle(String title) {
        return CODE_UNSUPPORTED;
    }

    protected int onSharePage(ShareBaseBean base) {
        return CODE_UNSUPPORTED;
    }

    protected int onImageClick(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int onExpressionExchange(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int onOpenChargeClick(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int gotoNextCompetitionGroup(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int onVideoClick(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int onVideoSourceClick(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int onVideoDownloadClick(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int onGuessBetClick(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    protected int onGuessRankClick(JSONObject jsonObject) {
        return CODE_UNSUPPORTED;
    }

    /**
     * A feature the page may show: a switched-on call of this page type.
     */
    private int checkFeature(String name) {
        if (TextUtils.isEmpty(name)) {
            return CODE_BAD_PARAMS;
        }
        if (!JSCallFeature.isEnabled(mJsCallFeatureType, name)) {
            return CODE_UNSUPPORTED;
        }
        JSCallHelper.notifyPageFeature(name);
        return CODE_OK;
    }

    private static boolean isLoggedIn() {
        return AppContext.getInstance().getUserManager() != null && AppContext.getInstance().getUserManager().isLoggedIn();
    }

    /**
     * A login-required call of a guest: opens the login screen (request code 801); the screen
     * tells the page when the login ended (javascript:jsLoginCallback()).
     */
    private int openLogin() {
        if (!(mContext instanceof Activity)) {
            return CODE_UNSUPPORTED;
        }
        AppContext.getInstance().getActivityRouter().openUserPageForResult((Activity) mContext,
                ActivityRouter.PAGE_LOGIN, null, LOGIN_REQUEST_CODE);
        return CODE_NEED_LOGIN;
    }

    /**
     * Answers at once for a logged-in user; otherwise opens the login screen (request code 801)
     * and answers when the screen reports the result through notifyJSCallListener.
     */
    private int login(String callback) {
        if (isLoggedIn()) {
            evaluate(mWebView, callback, String.valueOf(CODE_OK));
            return CODE_OK;
        }
        if (!(mContext instanceof Activity)) {
            return CODE_UNSUPPORTED;
        }
        synchronized (pendingCalls) {
            List<PendingCall> calls = pendingCalls.get(JSCallType.NATIVE_LOGIN);
            if (calls == null) {
                calls = new ArrayList<PendingCall>();
                pendingCalls.put(JSCallType.NATIVE_LOGIN, calls);
            }
            calls.add(new PendingCall(mWebView, callback));
        }
        AppContext.getInstance().getActivityRouter().openUserPageForResult((Activity) mContext,
                ActivityRouter.PAGE_LOGIN, null, LOGIN_REQUEST_CODE);
        return CODE_OK;
    }

    private int openTopic(JSONObject json) {
        String topicId = json.getString("topic_id");
        if (TextUtils.isEmpty(topicId) || !(mContext instanceof Activity)) {
            return CODE_BAD_PARAMS;
        }
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId);
        if (!TextUtils.isEmpty(json.getString("game"))) {
            bundle.putString("game", json.getString("game"));
        }
        AppContext.getInstance().getActivityRouter().openContentPage((Activity) mContext, CONTENT_PAGE_TOPIC_DETAIL, bundle);
        return CODE_OK;
    }

    private int openUserCenter(JSONObject json) {
        String userId = json.getString("user_id");
        if (TextUtils.isEmpty(userId) || !(mContext instanceof Activity)) {
            return CODE_BAD_PARAMS;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        AppContext.getInstance().getActivityRouter().openUserPage((Activity) mContext, USER_PAGE_USER_CENTER, bundle);
        return CODE_OK;
    }

    /**
     * Answers the pages waiting for a call of type: each page's callback function receives
     * result (and data as JSON when given). Pages that are gone are skipped.
     */
    public static void notifyJSCallListener(JSCallType type, Object data, int result) {
        List<PendingCall> calls;
        synchronized (pendingCalls) {
            calls = pendingCalls.remove(type);
        }
        if (calls == null) {
            return;
        }
        String dataJson = data == null ? null : JSON.toJSONString(data);
        for (Iterator<PendingCall> iterator = calls.iterator(); iterator.hasNext(); ) {
            PendingCall call = iterator.next();
            WebView webView = call.webView.get();
            if (webView == null) {
                continue;
            }
            if (dataJson == null) {
                evaluate(webView, call.callback, String.valueOf(result));
            } else {
                evaluate(webView, call.callback, String.valueOf(result), dataJson);
            }
        }
    }

    /**
     * Runs javascript:function(args...) in webView on the main thread; string arguments are
     * quoted, numbers and JSON objects are passed as they are.
     */
    static void evaluate(final WebView webView, String function, String... args) {
        if (webView == null || TextUtils.isEmpty(function)) {
            return;
        }
        StringBuilder script = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            String arg = args[i] == null ? "" : args[i];
            if (arg.matches("-?\\d+") || arg.startsWith("{") || arg.startsWith("[")) {
                script.append(arg);
            } else {
                script.append(JSON.toJSONString(arg));
            }
        }
        script.append(')');
        final String url = script.toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    private static class PendingCall {
        final WeakReference<WebView> webView;
        final String callback;

        PendingCall(WebView webView, String callback) {
            this.webView = new WeakReference<WebView>(webView);
            this.callback = callback;
        }
    }
}
