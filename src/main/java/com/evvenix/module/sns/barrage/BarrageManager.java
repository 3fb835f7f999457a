/*
 * Holds one shared barrage connection and rebuilds it only when needed. connect stores the game,
 * match and listener, first closing the existing client if any of them changed. connectClient then
 * builds and starts a new client only while isClosed reports that no live one exists.
 */
package com.evvenix.module.sns.barrage;

import android.text.TextUtils;

import com.evvenix.base.ApiConfig;

import java.net.URI;
import java.net.URISyntaxException;

public class BarrageManager {

    public static BarrageManager INSTANCE = null;

    public static BarrageManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BarrageManager();
        }
        return INSTANCE;
    }

    private BarrageClient client = null;
    private String game;
    private String matchId;
    private BarrageClient.BarrageListener listener = null;

    private BarrageManager() {
    }

    public void connect(String game, String matchId, BarrageClient.BarrageListener listener) {
        // The listener is compared by identity, so passing a new but equivalent listener object
        // still reconnects.
        if (client != null && (!TextUtils.equals(this.game, game) || !TextUtils.equals(this.matchId, matchId) || this.listener != listener)) {
            client.close();
            client = null;
        }
        this.game = game;
        this.matchId = matchId;
        this.listener = listener;
        connectClient();
    }

    public void connectClient() {
        try {
            if (isClosed()) {
                if (!TextUtils.isEmpty(game) && !TextUtils.isEmpty(matchId)) {
                    client = new BarrageClient(new URI(ApiConfig.BARRAGE_SERVER_URL), new org.java_websocket.drafts.Draft_6455(), game, matchId, listener);
                    // Marked open before connecting, so a repeated connect call during the
                    // handshake sees isClosed false and starts no second client; a fresh client is
                    // built each time because a used WebSocketClient can't connect again.
                    client.setClosed(false);
                    client.connect();
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Keeps the reference; once its onClose sets closed, the next connectClient builds a new
        // client.
        if (client != null) {
            client.close();
        }
    }

    public boolean isClosed() {
        return client != null ? client.isClosed() : true;
    }

    public void sendBarrage(String content) {
        if (client != null) {
            client.sendBarrage(content);
        }
    }
}
