/*
 * Runs the message screen's network calls: loading the message list, ignoring a message group, and
 * clearing notifications or announcements. Each method writes an "api" name into the caller's map,
 * sends it under the shared tag "MessageFragment", and forwards start, parsed bean or error to the
 * listener held by BaseDao along with the caller's requestCode. Because all three share one tag,
 * cancelling "MessageFragment" stops whichever of them is still pending.
 */
package com.evvenix.module.user.dao;

import com.evvenix.bean.MessageListBean;
import com.evvenix.module.user.UserApiCodes;
import com.evvenix.module.sns.topic.bean.CommentResultBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class MessageDao extends BaseDao {

    /**
     * Loads the list through sendRequest, which unlike the other two methods takes the shouldFront
     * flag; the reply is parsed as MessageListBean.
     */
    public void getMessageList(HashMap<String, String> params, final int requestCode, boolean shouldFront) {
        params.put("api", UserApiCodes.MESSAGE_LIST);
        GameApiClient.sendRequest(params, "MessageFragment", new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                MessageListBean bean = parseJsonObject(s, MessageListBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        }, shouldFront);
    }

    /**
     * 忽略类消息的方法
     */
    public void ignoreMessageGroup(HashMap<String, String> params, final int requestCode) {
        params.put("api", "messagegroup.ignore");
        // The ignore reply is read as a CommentResultBean, the same type the truncate call
        // returns.
        GameApiClient.request(params, "MessageFragment", new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                CommentResultBean bean = parseJsonObject(s, CommentResultBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        }, new String[0]);
    }

    /**
     * 清空消息类型 分为两类 公告类和通知类
     */
    public void truncateMessages(HashMap<String, String> params, final int requestCode, final int position, String type) {
        // Only the exact string "notification" selects notification.truncate; any other value,
        // null included, clears announcements, and putting the constant first keeps a null type
        // from throwing.
        if ("notification".equals(type)) {
            params.put("api", "notification.truncate");
        } else {
            params.put("api", "announcement.truncate");
        }
        GameApiClient.request(params, "MessageFragment", new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                CommentResultBean bean = parseJsonObject(s, CommentResultBean.class);
                // position is stored on the bean so the listener can tell which list item the
                // clear applied to; a null bean skips this and null is passed on.
                if (null != bean) {
                    bean.setParams(position);
                }
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        }, new String[0]);
    }
}
