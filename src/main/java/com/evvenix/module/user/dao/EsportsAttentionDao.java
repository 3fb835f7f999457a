/*
 * Sends the user module's follow-related and message-list requests through GameApiClient and hands
 * each parsed reply back to a listener. Every request method first writes its endpoint code into
 * the caller's map under "api", so the map is changed in place. It then registers three callbacks:
 * onStart, a response callback that parses the JSON into a bean, and an error callback. Five
 * methods report to the listener inherited from BaseDao, keyed by requestId. The two send-item
 * methods report through ItemAttentionListener and also carry the list position. onDestroy cancels
 * by tag and drops the inherited listener.
 */
package com.evvenix.module.user.dao;

import android.util.Log;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.module.user.UserApiCodes;
import com.evvenix.module.user.bean.AttentionBean;
import com.evvenix.module.user.bean.AttentionResultBean;
import com.evvenix.module.user.bean.FocusResultBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class EsportsAttentionDao extends BaseDao {
    /**
     * Used only as the Log tag for the reply dumps below. It is an instance field, not static, so
     * the callbacks reach it through the enclosing object.
     */
    public final String MYATTENTION = "MyAttention";
    /**
     * Receives start, success and error for sendItemAttention and sendItemAttentionNew. Their
     * callbacks read it with no null check, so setItemListner must be called before either method
     * is used.
     */
    private ItemAttentionListener itemAttentionListener;

    public void setItemListner(ItemAttentionListener itemAttentionListener) {
        this.itemAttentionListener = itemAttentionListener;
    }

    public EsportsAttentionDao() {
    }

    /**
     * Requests the user's attention list. The reply is parsed as AttentionBean and passed with
     * requestId to the inherited listener. isCache is forwarded unchanged to sendRequest, and tag
     * is the value onDestroy later cancels by.
     */
    public void getUserHasAttentioned(HashMap<String, String> params, String tag, final int requestId, boolean isCache) {
        // Overwrites any "api" entry the caller put in params, and the caller's map keeps this
        // value after the call returns.
        params.put("api", UserApiCodes.GET_USER_ATTENTIONS);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);

            }

            public void parseResponse(String response) {
                Log.i(MYATTENTION, "getUserHasAttentioned:" + response);
                AttentionBean attentionListBean = parseJsonObject(response, AttentionBean.class);
                mIRequestStatusListener.onSuccess(requestId, attentionListBean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isCache);
    }

    /**
     * Same flow as getUserHasAttentioned with a different endpoint. Both deliver AttentionBean to
     * the same listener, so only requestId tells the two replies apart.
     */
    public void getGameDetailAttentions(HashMap<String, String> params, String tag, final int requestId, boolean isCache) {
        params.put("api", UserApiCodes.GET_GAME_DETAIL_ATTENTIONS);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                Log.i(MYATTENTION, "getGameListDetail:" + response);
                AttentionBean attentionListBean = parseJsonObject(response, AttentionBean.class);
                mIRequestStatusListener.onSuccess(requestId, attentionListBean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isCache);
    }

    /**
     * Follow action for one list item. position is captured by the callbacks and returned on
     * start, success and error, so the caller can match the result to its row. The reply is parsed
     * as AttentionResultBean and delivered as a BaseBean through ItemAttentionListener, not the
     * inherited listener.
     */
    public void sendItemAttention(HashMap<String, String> params, String tag, final int requestId, boolean isCache, final int position) {
        params.put("api", UserApiCodes.SEND_ATTENTION);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                Log.i(MYATTENTION, "getGameListDetail:" + response);
                AttentionResultBean attentionResultDetailBean = parseJsonObject(response, AttentionResultBean.class);
                itemAttentionListener.onAttentionSuccess(requestId, attentionResultDetailBean, position);
            }

            public void onStart() {
                itemAttentionListener.onAttentionStart(requestId, position);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                itemAttentionListener.onAttentionError(error, requestId, position);
            }
        }, isCache);
    }

    /**
     * Same contract as sendItemAttention but with a different endpoint and a FocusResultBean
     * reply. A listener serving both must check requestId or the bean's runtime type before
     * casting.
     */
    public void sendItemAttentionNew(HashMap<String, String> params, String tag, final int requestId, boolean isCache, final int position) {
        params.put("api", UserApiCodes.SEND_ATTENTION_NEW);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                Log.i(MYATTENTION, "sendAttentionNew:" + response);
                FocusResultBean attentionResultDetailBean = parseJsonObject(response, FocusResultBean.class);
                itemAttentionListener.onAttentionSuccess(requestId, attentionResultDetailBean, position);
            }

            public void onStart() {
                itemAttentionListener.onAttentionStart(requestId, position);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                itemAttentionListener.onAttentionError(error, requestId, position);
            }
        }, isCache);
    }



    /**
     * The parameter order differs from the methods above: map, requestId, isCache, tag. The reply
     * is parsed as MessageListBean and sent to the inherited listener.
     */
    public void getMessageList(HashMap<String, String> data, final int requestId, boolean isCache, String tag) {
        data.put("api", UserApiCodes.GET_MESSAGE_LIST);
        GameApiClient.sendRequest(data, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                MessageListBean bean = parseJsonObject(response, MessageListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isCache);
    }

    /**
     * The reply is parsed as AttentionResultBean, the same bean type hasFocus produces. Callers
     * need distinct requestIds to tell the two results apart.
     */
    public void sysnUserAttention(HashMap<String, String> data, final int requestId, boolean isCache, String tag) {
        data.put("api", UserApiCodes.SYNC_USER_ATTENTION);
        GameApiClient.sendRequest(data, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                AttentionResultBean attentionResultBean = parseJsonObject(response, AttentionResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, attentionResultBean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isCache);
    }

    /**
     * The follow-state result arrives as AttentionResultBean under requestId, through the
     * inherited listener.
     */
    public void hasFocus(HashMap<String, String> data, final int requestId, boolean isCache, String tag) {
        data.put("api", UserApiCodes.HAS_FOCUS);
        GameApiClient.sendRequest(data, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                AttentionResultBean bean = parseJsonObject(response, AttentionResultBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isCache);
    }

    /**
     * Cancels requests queued under tag, then clears the inherited listener.
     * itemAttentionListener, which the two send-item methods use, is not cleared here.
     */
    public void onDestroy(String tag) {
        GameApiClient.cancelRequest(tag);
        this.mIRequestStatusListener = null;
    }

    /**
     * Per-row callbacks for the send-item methods. Each callback carries the requestId and the
     * position passed to the call.
     */
    public interface ItemAttentionListener {
        void onAttentionSuccess(int requestId, BaseBean baseBean, int position);

        void onAttentionError(VolleyError error, int requestId, int position);

        void onAttentionStart(int requestId, int position);
    }
}
