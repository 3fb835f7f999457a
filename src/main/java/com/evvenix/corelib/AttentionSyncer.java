/*
 * Keeps the signed-in user's followed items in step between the local attention store and the
 * server. `init` creates the DAO and registers this object as its response listener, so it must
 * run before `checkFocus`. `checkFocus` asks the server whether the user follows anything.
 * `onSuccess` then picks one of two paths. If the server has no follows, the local follows are
 * uploaded. Otherwise the server's list is fetched and replaces the local store. Each request is
 * tagged with an action id, and that id is how `onSuccess` tells the responses apart.
 */
package com.evvenix.corelib;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.bean.AttentionBean;
import com.evvenix.module.user.bean.AttentionResultBean;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionSyncer implements ResponseListener {
    /**
     * These ids tag each request and come back in `onSuccess`. `ACTION_SYNC` is sent with the
     * upload but has no case there, so its reply is not acted on.
     */
    private static final int ACTION_CHECK_FOCUS = 1001;
    private static final int ACTION_SYNC = 1002;
    private static final int ACTION_FETCH = 1003;
    /**
     * Assigned only in `init`, so it is null until `init` has run.
     */
    EsportsAttentionDao dao;

    public void init() {

        dao = new EsportsAttentionDao();
        dao.setListener(this);
    }

    /**
     * Does nothing when nobody is logged in. Otherwise it sends an empty parameter map, and the
     * answer arrives in `onSuccess` under `ACTION_CHECK_FOCUS`.
     */
    public void checkFocus() {
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            HashMap<String, String> params = new HashMap<>();
            dao.hasFocus(params, ACTION_CHECK_FOCUS, false, "SysUserAttentionManager");
        }
    }

    private void syncAttention() {
        HashMap<String, String> params = new HashMap<>();
        // The distinct user ids from the local store go up as one JSON array string under the form
        // key `"params[list]"`.
        params.put("params[list]", JSON.toJSONString(AttentionDao2.getDistinctUserIds()));
        dao.sysnUserAttention(params, ACTION_SYNC, false, "SysUserAttentionManager");
    }

    private void fetchAttention() {
        HashMap<String, String> params = new HashMap<>();
        dao.getUserHasAttentioned(params, "splashActivity", ACTION_FETCH, false);
    }

    /**
     * Flattens the four categories in a fixed order: competitions, teams, players, anchor. For
     * example, 2 competitions, 1 team, 0 players and 3 anchors give a list of 6 in that order. A
     * null `listBean` gives null, not an empty list.
     */
    private List<AttentionDataBean> collectAttentions(AttentionBean.AttentionListBean listBean) {
        List<AttentionDataBean> entityList = new ArrayList<>();
        if (listBean == null) {
            entityList = null;
        } else {
            entityList.addAll(listBean.getCompetitions());
            entityList.addAll(listBean.getTeams());
            entityList.addAll(listBean.getPlayers());
            entityList.addAll(listBean.getAnchor());
        }
        return entityList;
    }

    private void saveAttentions(AttentionBean.AttentionListBean listBean) {
        // Deleting first makes the local store mirror the server list exactly instead of merging
        // into old rows.
        AttentionDao2.deleteAll();
        AttentionDao2.insertAll(collectAttentions(listBean));
    }

    @Override
    public void onError(VolleyError error, int actionId) {

    }

    @Override
    public void onStart(int actionId) {

    }

    @Override
    public void onSuccess(int actionId, BaseBean resultBean) {
        try {
            switch (actionId) {
                case ACTION_CHECK_FOCUS: {
                    AttentionResultBean result = (AttentionResultBean) resultBean;
                    do {
                        if (result == null || result.getData() == null)
                            return;

                        // An `if_focus` of 0 means the server holds no follows for this user.
                        if (result.getData().getIf_focus() == 0) {
                            //无关注用户时，同步本地关注到服务器
                            syncAttention();
                        } else {
                            //有关注用户，从服务器拉取
                            fetchAttention();
                        }
                    } while (false);
                }
                break;

                case ACTION_FETCH: {
                    AttentionBean result = (AttentionBean) resultBean;
                    do {
                        if (result == null || result.getData() == null)
                            return;

                        saveAttentions(result.getData());
                    } while (false);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
