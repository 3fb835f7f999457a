/*
 * Wraps each feedback and attachment call to the remote API. Every public method writes an "api"
 * name into the caller's parameter map, hands the map to GameApiClient as a POST or a file upload,
 * and relays the outcome to the listener inherited from BaseDao. Each request reports onStart,
 * then either onSuccess with a parsed bean (or null for an empty body) or onError, always with the
 * caller's requestId, so one listener can tell concurrent requests apart. The parsed bean class
 * differs per method; the callback bodies are otherwise identical. mIRequestStatusListener must be
 * set before any callback fires, since no callback checks it for null.
 */
package com.evvenix.feedback.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.base.ApiConfig;
import com.evvenix.bean.BaseObjectBean;
import com.evvenix.bean.UpLoadPicBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.feedback.bean.FeedBackChatListBean;
import com.evvenix.feedback.bean.FeedBackContentBean;
import com.evvenix.feedback.bean.FeedBackListContentBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 反馈接口
 */
public class FeedbackDao extends BaseDao {
    /**
     * Set once by the constructor and never reassigned.
     */
    private Context context;

    public FeedbackDao(Context context) {
        this.context = context;
    }

    /**
     * 获取问题列表
     */
    public void getQuestionList(final Map params, final String tag, final int requestId, Boolean notTryAgain) {
        // This writes into the caller's map rather than a copy, so the map keeps this "api" entry
        // after the call and any existing "api" value is replaced. An unmodifiable Map would throw
        // UnsupportedOperationException here. Reusing one map for two different methods sends
        // whichever name was put last.
        params.put("api", "feedback.getquestionlist");
        // The tag goes to GameApiClient with the request, and notTryAgain and ApiConfig.API_URL
        // are passed through unchanged as the last two arguments.
        GameApiClient.sendPostRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        // The cast assumes the client delivers the body as a String. Any other
                        // type throws ClassCastException here, and onSuccess is never reached.
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        // TextUtils.isEmpty treats both null and "" as empty, so a missing body
                        // still counts as success. For requestId 3, the listener sees onStart(3)
                        // and then onSuccess(3, null), never onError.
                        if (!TextUtils.isEmpty(response)) {
                            FeedBackContentBean feedbackContentBean = parseJsonObject(response, FeedBackContentBean.class);
                            // parseJsonObject comes from BaseDao; whatever it returns is handed on
                            // unchanged as the success value.
                            mIRequestStatusListener.onSuccess(requestId, feedbackContentBean);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        // The same requestId is forwarded so the listener can pair this start with
                        // the later onSuccess or onError.
                        mIRequestStatusListener.onStart(requestId);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and server errors reach the listener only through this path;
                        // an empty body is not treated as an error.
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, notTryAgain,
                ApiConfig.API_URL );
    }

    /**
     * addAttachment
     */
    public void addAttachment(final int requestId, final File file, Map<String, String> map, String filePropertyName) {
        // Unlike the other methods, this one names the form field for the file through
        // filePropertyName. It passes no tag, retry flag or URL to GameApiClient.uploadFile, so
        // whatever that overload uses for them applies.
        map.put("api", "attachment.add");
        // The response and error callbacks come first and the file and map after them, the reverse
        // of sendPostRequest, which takes the map first.
        GameApiClient.uploadFile(new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // A non-empty reply is parsed as BaseObjectBean; the same
                            // null-for-empty rule as the other requests applies.
                            BaseObjectBean baseObjectBean = parseJsonObject(response, BaseObjectBean.class);
                            mIRequestStatusListener.onSuccess(requestId, baseObjectBean);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, file,
                map,
                filePropertyName );
    }


    /**
     * uploadFileWithAttachment
     */
    public void uploadFileWithAttachment(final int requestId, final File file, Map<String, String> map, final String tag) {
        // Of the two uploads, only this one passes a tag and an explicit URL,
        // ApiConfig.UPLOAD_URL.
        map.put("api", "file.uploadwithattachment");
        GameApiClient.uploadFile(new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            // The reply is parsed as UpLoadPicBean rather than the BaseObjectBean
                            // that addAttachment yields, so listeners must cast according to
                            // requestId.
                            UpLoadPicBean upLoadPicBean = parseJsonObject(response, UpLoadPicBean.class);
                            mIRequestStatusListener.onSuccess(requestId, upLoadPicBean);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, file,
                map,
                tag, ApiConfig.UPLOAD_URL );
    }


    /**
     * 用户添加反馈
     */
    public void addUserFeedback(final HashMap params, final String tag, final int requestId, Boolean notTryAgain) {
        // Same flow as getQuestionList, with a BooleanBean result; the HashMap passed in keeps the
        // api key afterwards.
        params.put("api", "feedback.adduserfeedback");
        GameApiClient.sendPostRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            BooleanBean booleanBean = parseJsonObject(response, BooleanBean.class);
                            mIRequestStatusListener.onSuccess(requestId, booleanBean);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, notTryAgain,
                ApiConfig.API_URL );
    }

    /**
     * 获取用户反馈列表
     */
    public void getUserFeedbackList(final HashMap params, final String tag, final int requestId, Boolean notTryAgain) {
        // Parses the list reply into FeedBackListContentBean; the bean type is all that separates
        // this from the other POST methods.
        params.put("api", "feedback.getuserfeedbacklist");
        GameApiClient.sendPostRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            FeedBackListContentBean reportBackListContentBean = parseJsonObject(response, FeedBackListContentBean.class);
                            mIRequestStatusListener.onSuccess(requestId, reportBackListContentBean);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, notTryAgain,
                ApiConfig.API_URL );
    }

    /**
     * 获取用户反馈帖子
     */
    public void getUserFeedbackPost(final HashMap params, final String tag, final int requestId, Boolean notTryAgain) {
        // Parses into FeedBackChatListBean; callers tell this reply from the list reply only by
        // the requestId they chose.
        params.put("api", "feedback.getuserfeedbackpost");
        GameApiClient.sendPostRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            FeedBackChatListBean chatListContentBean = parseJsonObject(response, FeedBackChatListBean.class);
                            mIRequestStatusListener.onSuccess(requestId, chatListContentBean);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, notTryAgain,
                ApiConfig.API_URL );
    }

    /**
     * 用户反馈帖子添加
     */
    public void addUserFeedbackPost(final HashMap params, final String tag, final int requestId) {
        // Takes no retry argument: false is always passed where the other POST methods forward
        // notTryAgain. Like addUserFeedback, it yields a BooleanBean.
        params.put("api", "feedback.adduserfeedbackpost");
        GameApiClient.sendPostRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            BooleanBean booleanBean = parseJsonObject(response, BooleanBean.class);
                            mIRequestStatusListener.onSuccess(requestId, booleanBean);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, false,
                ApiConfig.API_URL );
    }


}
