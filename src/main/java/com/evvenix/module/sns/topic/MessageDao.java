/*
 * Wraps message, notification and instant-messaging requests. These cover lists of messages,
 * sessions, notifications and topic tips, friend and blacklist lists, user info, an IM signature
 * and registration, plus ignoring a message group and clearing notifications or announcements.
 * Methods that take useCache call GameApiClient.sendRequest, and the rest call
 * GameApiClient.request, which receives no cache flag. Each writes its api name into the params
 * map, its response callback casts the reply to String, parses it into a bean and calls onSuccess
 * under requestId, and failures go to onError. getTopicTips also saves the raw reply as a
 * preference, and cancelRequest hands a tag straight to GameApiClient.
 */
package com.evvenix.module.sns.topic;

import android.text.TextUtils;

import com.evvenix.ApiEndpoints;
import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.MessageListBean;
import com.evvenix.module.sns.topic.bean.CommentResultBean;
import com.evvenix.module.sns.topic.bean.FriendListBean;
import com.evvenix.module.sns.topic.bean.IMRegisterBean;
import com.evvenix.module.sns.topic.bean.IMSigBean;
import com.evvenix.module.sns.topic.bean.IMUserListBean;
import com.evvenix.module.sns.topic.bean.TopicTipListBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * Every callback dereferences the inherited mIRequestStatusListener, so it has to be set before
 * any method here is called; a null listener throws NullPointerException inside the callback.
 */
public class MessageDao extends BaseDao {

    /**
     * The api value comes from ApiEndpoints.NOTICE_MESSAGE_API and overwrites any api key the
     * caller's map already holds.
     */
    public void getMessageList(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", ApiEndpoints.NOTICE_MESSAGE_API);
        GameApiClient.sendRequest(params, "MessageFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        MessageListBean result = parseJsonObject(response, MessageListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache);
    }

    /**
     * The only method in this class that builds its own map, since the request carries nothing but
     * the api name.
     */
    public void getImSig(final int requestId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api","im.getimsig");
        // request takes no cache flag, so the caller has no useCache choice for the signature.
        GameApiClient.request(params, "TIMHelper",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        IMSigBean result = parseJsonObject(response, IMSigBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, new String[0]);
    }

    /**
     * Registration fields arrive in the caller's map; only the api key im.imregister is added to
     * it.
     */
    public void registerIm(HashMap<String, String> params, final int requestId) {
        params.put("api","im.imregister");
        GameApiClient.request(params, "TIMHelper",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        // The reply is read as IMRegisterBean and passed on as parsed, null
                        // included.
                        IMRegisterBean result = parseJsonObject(response, IMRegisterBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, new String[0]);
    }

    /**
     * Uses ApiEndpoints.MY_MESSAGE_API and the tag SessionFragment, but parses into the same
     * MessageListBean as getMessageList and getNotificationList. Listeners tell these three
     * replies apart by requestId alone.
     */
    public void getSessionList(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", ApiEndpoints.MY_MESSAGE_API);
        GameApiClient.sendRequest(params, "SessionFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        MessageListBean result = parseJsonObject(response, MessageListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache);
    }

    /**
     * Friends and blacklist share the tag ContactsFragment and the FriendListBean reply type, and
     * differ only in the api name.
     */
    public void getFriendList(HashMap<String, String> params, final int requestId) {
        params.put("api","im.getfriendslist");
        GameApiClient.request(params, "ContactsFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        FriendListBean result = parseJsonObject(response, FriendListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, new String[0]);
    }

    /**
     * Both methods put their api key into the caller's map, so one map reused for both ends up
     * holding im.getblacklist after this call.
     */
    public void getBlackList(HashMap<String, String> params, final int requestId) {
        params.put("api","im.getblacklist");
        GameApiClient.request(params, "ContactsFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        FriendListBean result = parseJsonObject(response, FriendListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, new String[0]);
    }

    /**
     * The only sendRequest call in this class that also passes a String array after useCache; the
     * reply is parsed as IMUserListBean.
     */
    public void getUserInfo(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api","im.getuserinfo");
        GameApiClient.sendRequest(params, "SessionFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        IMUserListBean result = parseJsonObject(response, IMUserListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }

    /**
     * The reply is read as CommentResultBean, the same type truncateMessages uses, so both replies
     * look alike to the listener.
     */
    public void ignoreMessageGroup(HashMap<String, String> params, final int requestId) {
        params.put("api", "messagegroup.ignore");
        GameApiClient.request(params, "MessageFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        CommentResultBean result = parseJsonObject(response, CommentResultBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, new String[0]);
    }

    /**
     * type chooses the endpoint. Exactly "notification" selects notification.truncate, and any
     * other value selects announcement.truncate. This includes null, because equals is called on
     * the literal, and "Notification" with a capital N also goes to announcements.
     */
    public void truncateMessages(HashMap<String, String> params, final int requestId, final int extra, String type) {
        if ("notification".equals(type)) {
            params.put("api", "notification.truncate");
        } else {
            params.put("api", "announcement.truncate");
        }
        GameApiClient.request(params, "MessageFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    // extra is never sent to the server. It is only copied onto the parsed result:
                    // with extra 3, the listener receives a CommentResultBean whose setParams was
                    // called with 3.
                    public void handleResponse(String response) {
                        CommentResultBean result = parseJsonObject(response, CommentResultBean.class);
                        // A null result skips setParams and still reaches onSuccess as null.
                        if (result != null) {
                            result.setParams(extra);
                        }
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, new String[0]);
    }

    /**
     * Parsed into MessageListBean like the message and session lists; the api name comes from
     * ApiEndpoints.COMMON_MESSAGE_API.
     */
    public void getNotificationList(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", ApiEndpoints.COMMON_MESSAGE_API);
        GameApiClient.sendRequest(params, "MessageFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        MessageListBean result = parseJsonObject(response, MessageListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache);
    }

    public void getTopicTips(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", ApiEndpoints.COMMENT_MESSAGE_API);
        GameApiClient.sendRequest(params, "MessageFragment",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        // The raw reply text is saved under AppConfig.TOPIC_TIP_CACHE_KEY before
                        // parsing, so it is stored whatever the parse later yields. A null or
                        // zero-length reply writes nothing and leaves the earlier stored text in
                        // place.
                        if (!TextUtils.isEmpty(response)) {
                            AppContext.getInstance().getUserManager().putPreference(AppConfig.TOPIC_TIP_CACHE_KEY, response);
                        }
                        // Parsing uses the same string that was just stored, so the saved text and
                        // the bean sent to onSuccess come from one reply.
                        TopicTipListBean result = parseJsonObject(response, TopicTipListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache);
    }

    /**
     * Takes a tag, not a requestId. MessageFragment alone is the tag of five methods here, so one
     * call names all of them together.
     */
    public void cancelRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }
}
