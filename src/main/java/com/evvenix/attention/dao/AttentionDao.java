/*
 * Sends three requests through GameApiClient: recommended users, all columns and available games.
 * Each request writes an api key into the caller's params and sends them under a tag. Each
 * response String is parsed with parseJsonObject into its bean. The result is passed, like the
 * start and error events, to mIRequestStatusListener from BaseDao with the caller's requestId, so
 * one listener can tell concurrent requests apart. onDestroy cancels by tag and then drops that
 * listener, so it needs the same tag used for sending.
 */
package com.evvenix.attention.dao;

import android.util.Log;

import com.evvenix.attention.CompetitionApi;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.bean.GuideAttentionListBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class AttentionDao extends BaseDao{
    /**
     * Log tag used when the recommended-users response arrives.
     */
    public final String MYATTENTION = "MyAttention";
    /**
     * Stored by setItemListner. The three request methods here report only to
     * mIRequestStatusListener.
     */
    private ItemAttentionListener itemAttentionListener;
    public AttentionDao() {
    }

    public void setItemListner(ItemAttentionListener itemAttentionListener){
        this.itemAttentionListener = itemAttentionListener;
    }


    /**
     * Each callback carries a type beside the requestId, unlike the BaseDao listener, which gets
     * only the requestId.
     */
    public interface ItemAttentionListener{

        void onStart2(int type,int requestId);

        void onSuccess(int type,BaseBean result,int requestId);

        void onError(VolleyError error,int type,int requestId);
    }

    /**
     * 推荐大神
     */
    public void getGuideRecommendAttentions(HashMap<String,String> params,String tag,final int requestId,boolean isPostRequest) {
        // Writes into the caller's map, replacing any existing "api" entry. The map keeps this key
        // after the call, so reusing it works only because each request method overwrites the key
        // again.
        params.put("api", CompetitionApi.RECOMMEND_USERS_API);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onStart() {
                        // Needs mIRequestStatusListener set before sending. onDestroy nulls it, so
                        // cancelling by tag first is what keeps later callbacks from reaching the
                        // null field.
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(Object result) {
                        // Casts the result, so the client must deliver the response body as a
                        // String. Any other type throws ClassCastException here.
                        parseGuideAttentions((String) result);

                    }

                    public void parseGuideAttentions(String result) {
                        Log.i(MYATTENTION,"GuideRecommendAttentions:"+result);
                        // Whatever parseJsonObject returns is passed straight to onSuccess, with
                        // no check in between.
                        GuideAttentionListBean data=parseJsonObject(result,GuideAttentionListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, data);
                    }

                },
                new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isPostRequest);
    }
    /**
     * 全部栏目
     */
    public void getGuideRecommendColumns(HashMap<String,String> params,final int requestId,boolean isPostRequest,String tag) {
        // Unlike the other two request methods, this one takes requestId second and tag last.
        // Positional calls must follow that order.
        params.put("api", CompetitionApi.ALL_COLUMN_API);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(Object result) {
                        parseColumns((String) result);

                    }

                    public void parseColumns(String result) {
                        Log.e("数据请求","response===="+result);
                        // The bean keeps its list in data, and its getItem returns null for
                        // positions past the end.
                        ColumnRecommendBean data=parseJsonObject(result,ColumnRecommendBean.class);
                        mIRequestStatusListener.onSuccess(requestId, data);
                    }

                },
                new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the error text before reporting it, so failures of this request
                        // also appear in the log.
                        Log.e("数据请求","error===="+error.toString());
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isPostRequest);
    }


    /**
     * 可选游戏列表
     */
    public  void getGameList(HashMap<String,String> params,String tag,final int requestId,boolean isPostRequest) {
        // Follows the same send, start, parse and report sequence as the two requests above, but
        // parses into GameListBean.
        params.put("api", CompetitionApi.AVAILABLE_GAME_API);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
    
                    @Override
                    public void onResponse(Object result) {
                        parseGameList((String) result);
    
                    }

                    public void parseGameList(String result) {
                        GameListBean data=parseJsonObject(result,GameListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, data);
                    }
    
                },
                new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isPostRequest);
    }

    /**
     * tag must match the one passed to the request methods, or those requests stay queued while
     * the listener is still cleared.
     */
    public void onDestroy(String tag) {
        // Cancelling comes before nulling the listener, so the cancelled requests are stopped
        // before the field they report to is cleared.
        GameApiClient.cancelRequest(tag);
        mIRequestStatusListener = null;
    }
}
