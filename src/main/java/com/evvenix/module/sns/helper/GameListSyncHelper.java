/*
 * Relays the user's added games to one listener as plain names. sync() first reports the locally
 * stored games, then asks GameManager for the server list. Both GameManager callbacks report the
 * added list again, so the listener is normally called twice per sync.
 */
package com.evvenix.module.sns.helper;

import android.content.Context;

import com.evvenix.attention.GameManager;
import com.evvenix.attention.bean.GameListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 把关注的游戏同步给动态列表: 先给出本地保存的已添加游戏, 再向服务器取游戏列表,
 * 取到(或失败时退回本地缓存)后再给一次. 监听者拿到的是游戏名(game 字段), 用作 params[games].
 */
public class GameListSyncHelper implements GameManager.GameManagerListener {

    /**
     * 关注的游戏有了(新的)列表
     */
    public interface GameUpdateListener {
        void setUpdata(List<String> games);
    }

    private GameManager gameManager;
    private GameUpdateListener listener;

    public GameListSyncHelper(Context context, GameUpdateListener listener) {
        this.listener = listener;
        // Passing this registers the helper for GameManager's OnLineData callbacks below.
        this.gameManager = new GameManager(context, this);
    }

    /**
     * 立即给出本地的已添加游戏, 并请求服务器的游戏列表
     */
    public void sync() {
        notifyGames(gameManager.loadGames(GameManager.KEY_ADDED, false));
        gameManager.requestGameList();
    }

    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> addedList, List<GameListBean.GameItemBean> notAddedList) {
        notifyGames(addedList);
    }

    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> addedList, List<GameListBean.GameItemBean> notAddedList) {
        notifyGames(addedList);
    }

    /**
     * The listener always receives a non-null list; a null input, or items with no game name, give
     * fewer names or an empty list.
     */
    private void notifyGames(List<GameListBean.GameItemBean> games) {
        if (listener == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        if (games != null) {
            for (GameListBean.GameItemBean game : games) {
                if (game != null && game.getGame() != null) {
                    names.add(game.getGame());
                }
            }
        }
        listener.setUpdata(names);
    }
}
