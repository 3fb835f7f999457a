/*
 * Maintains the user's games split into added and not-added lists, stored as JSON arrays in the
 * AddedGame preferences under the keys added and not_added. requestGameList asks AttentionDao for
 * the online list, and the reply comes back through the ResponseListener callbacks. onSuccess
 * reconciles it with the stored lists in classifyGames, reports both lists to the
 * GameManagerListener and then saves them. On an error or empty response the listener gets the
 * stored lists instead, or built-in defaults. Only the two-argument constructor registers this
 * object with the DAO and sets the listener that these callbacks call.
 */
package com.evvenix.attention;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.dao.AttentionDao;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameManager implements ResponseListener {

    public static final String GAME_MANAGER_TAG = "GameManager";
    public static final int GAME_LIST_REQUEST_ID = 1009;
    public static final String PREFS_NAME = "AddedGame";
    public static final String KEY_ADDED = "added";
    public static final String KEY_NOT_ADDED = "not_added";

    /**
     * Rebuilt by getDefaultGames and classifyGames; after a successful response it is the list
     * saved under KEY_ADDED.
     */
    private List<GameListBean.GameItemBean> addedGames;
    private List<GameListBean.GameItemBean> notAddedGames;
    /**
     * The list last parsed by loadGames, reset on every call.
     */
    private List<GameListBean.GameItemBean> cachedGames;
    private GameListBean gameListResponse;
    private AttentionDao attentionDao;
    private SharedPreferences prefs;

    private GameManagerListener listener;

    public GameManager(Context context) {
        attentionDao = new AttentionDao();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public GameManager(Context context, GameManagerListener listener) {
        attentionDao = new AttentionDao();
        this.listener = listener;
        attentionDao.setListener(this);
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fallback when nothing is stored: not_added gives null, and any other type gives a new
     * two-entry list of lol and dota2, which also replaces addedGames. A null type throws.
     */
    public List<GameListBean.GameItemBean> getDefaultGames(String type) {
        List<GameListBean.GameItemBean> games;
        if (type.equals(KEY_NOT_ADDED)) {
            games = null;
        } else {
            addedGames = new ArrayList<GameListBean.GameItemBean>();
            addedGames.add(new GameListBean.GameItemBean("lol", "", "英雄联盟", "1"));
            addedGames.add(new GameListBean.GameItemBean("dota2", "", "DOTA2", "1"));
            games = addedGames;
        }
        return games;
    }

    /**
     * 调用网络接口获取游戏列表
     */
    public void requestGameList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // onSuccess handles only responses carrying GAME_LIST_REQUEST_ID.
        attentionDao.getGameList(params, GAME_MANAGER_TAG, GAME_LIST_REQUEST_ID, false);
    }

    /**
     * 获取本地游戏列表
     */

    public List<GameListBean.GameItemBean> loadGames(String type, boolean isFrist) {
        // When nothing is stored or parsing fails, the defaults are returned unless isFrist is
        // true, which gives null. Example: with empty prefs, loadGames(KEY_ADDED, false) gives lol
        // and dota2, loadGames(KEY_ADDED, true) gives null.
        List<GameListBean.GameItemBean> games = null;
        String result = prefs.getString(type, null);
        cachedGames = new ArrayList<GameListBean.GameItemBean>();
        if (TextUtils.isEmpty(result)) {
            if (!isFrist) {
                games = getDefaultGames(type);
            }
        } else {
            try {
                cachedGames = JSON.parseArray(result, GameListBean.GameItemBean.class);
            } catch (Exception e) {
                if (!isFrist) {
                    games = getDefaultGames(type);
                }
                return games;
            }
            games = cachedGames;
        }
        return games;
    }

    /**
     * 返回gameName的JsonString
     */

    public String loadGameNamesJson(String type, boolean isFrist) {
        List<GameListBean.GameItemBean> gamesList = loadGames(type, isFrist);
        List<String> gameNames = new ArrayList<String>();
        if (gamesList != null) {
            for (GameListBean.GameItemBean itemBean : gamesList) {
                gameNames.add(itemBean.getGame());
            }
        }
        // Example: stored lol and dota2 give ["lol","dota2"]; a null list gives [].
        return JSONObject.toJSONString(gameNames);
    }

    /**
     * Online games already in a stored list go to the same side again, marked not new, keeping the
     * user's earlier choice. Matched items are removed from responseGames, the caller's list, so
     * it is changed in place. Of the rest, only games flagged new are kept: fav "1" joins added,
     * others join not-added; the others are dropped.
     */
    private void classifyGames(List<GameListBean.GameItemBean> responseGames) {

        addedGames = new ArrayList<GameListBean.GameItemBean>();
        notAddedGames = new ArrayList<GameListBean.GameItemBean>();

        //获取本地的无网络缓存
        List<GameListBean.GameItemBean> cachedAddedGames = loadGames(KEY_ADDED, true);
        List<GameListBean.GameItemBean> cachedNotAddedGames = loadGames(KEY_NOT_ADDED, true);
        if (cachedAddedGames == null) {
            cachedAddedGames = new ArrayList<GameListBean.GameItemBean>();
        }
        if (cachedNotAddedGames == null) {
            cachedNotAddedGames = new ArrayList<GameListBean.GameItemBean>();
        }

        //已缓存的游戏从在线数据中移出，并标记为非新游戏
        for (int i = 0; i < cachedAddedGames.size(); i++) {
            for (int j = 0; j < responseGames.size(); j++) {
                if (responseGames.get(j).getGame().equals(cachedAddedGames.get(i).getGame())) {
                    responseGames.get(j).setIs_new(0);
                    addedGames.add(responseGames.get(j));
                    responseGames.remove(responseGames.get(j));
                }
            }
        }
        for (int i = 0; i < cachedNotAddedGames.size(); i++) {
            for (int j = 0; j < responseGames.size(); j++) {
                if (responseGames.get(j).getGame().equals(cachedNotAddedGames.get(i).getGame())) {
                    responseGames.get(j).setIs_new(0);
                    notAddedGames.add(responseGames.get(j));
                    responseGames.remove(responseGames.get(j));
                }
            }
        }
        //剩下的都是新增游戏，并投放到两个不同列表
        for (GameListBean.GameItemBean gameItem : responseGames) {
            if (1 == gameItem.getIs_new()) {
                if (gameItem.getFav().equals("1")) {
                    addedGames.add(gameItem);
                } else {
                    // Index 0 puts new games at the top and reverses their order: new games A then
                    // B end up as B, A ahead of the cached ones.
                    notAddedGames.add(0, gameItem);
                }
            }
        }
    }

    /**
     * 网络返回事件接口
     */

    public interface GameManagerListener {
        public void OnLineDataSuccess(List<GameListBean.GameItemBean> addedList, List<GameListBean.GameItemBean> notAddedList);

        public void OnLineDataFailed(List<GameListBean.GameItemBean> addedList, List<GameListBean.GameItemBean> notAddedList);
    }

    @Override
    public void onStart(int requestId) {

    }

    @Override
    public void onSuccess(int requestId, BaseBean response) {
        switch (requestId) {
            case GAME_LIST_REQUEST_ID:
                try {
                    gameListResponse = (GameListBean) response;
                    if (gameListResponse != null && gameListResponse.getData() != null) {
                        classifyGames(gameListResponse.getData());
                        listener.OnLineDataSuccess(addedGames, notAddedGames);
                        //将游戏列表存本地
                        String result = JSON.toJSONString(addedGames);
                        // commit writes synchronously; the next loadGames reads these lists.
                        prefs.edit().putString(KEY_ADDED, result).commit();
                        result = JSON.toJSONString(notAddedGames);
                        prefs.edit().putString(KEY_NOT_ADDED, result).commit();
                    } else {
                        listener.OnLineDataFailed(loadGames(KEY_ADDED, false), loadGames(KEY_NOT_ADDED, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.OnLineDataFailed(loadGames(KEY_ADDED, false), loadGames(KEY_NOT_ADDED, false));
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        // Ignores the request id and serves the stored lists, or the defaults when none are
        // stored: added gets lol and dota2, not-added gets null.
        listener.OnLineDataFailed(loadGames(KEY_ADDED, false), loadGames(KEY_NOT_ADDED, false));
    }
}
