/*
 * Keeps a WebSocket connection to the match barrage server and turns its messages into listener
 * calls. Once the socket opens, onOpen sends a handshake naming the game and match, then tells the
 * listener it is connected. Each incoming text frame is parsed twice: first into an envelope
 * holding an event name and a data string, then into the bean for that event. The handshake and
 * sendBarrage both build on createBaseRequest, which adds the current user's id and token. The
 * closed flag is the connection state the manager reads: cleared on open, set on close or error.
 */
package com.evvenix.module.sns.barrage;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.AppContext;
import com.evvenix.module.sns.match.bean.BarrageBaseBean;
import com.evvenix.module.sns.match.bean.BarrageNotifyBean;
import com.evvenix.module.sns.match.bean.UserCountNotifyBean;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class BarrageClient extends WebSocketClient {

    /**
     * Every callback is made from the WebSocket hooks below, which the library runs on its own
     * connection thread rather than the UI thread.
     */
    public interface BarrageListener {
        void onBarrage(BarrageNotifyBean bean);

        void onUserCount(UserCountNotifyBean bean);

        void onConnected();

        void onDisconnected();
    }

    /**
     * Compared with the envelope's event field in onMessage; any other event value is ignored.
     */
    public static final String BARRAGE_NOTIFY = "barrage_notify";
    public static final String USERCOUNT_NOTIFY = "usercount_notify";

    private BarrageListener listener = null;
    /**
     * Starts true, and the manager clears it through setClosed before connect, so a connection
     * still in progress is not reported as closed.
     */
    private boolean closed = true;

    private String game;
    private String matchId;

    public BarrageClient(URI serverUri, Draft protocolDraft, String game, String matchId, BarrageListener listener) {
        super(serverUri, protocolDraft);
        this.game = game;
        this.matchId = matchId;
        this.listener = listener;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e("BarrageClient onOpen", handshakedata.toString());
        // Cleared before the handshake and the listener call, so isClosed already reports the link
        // as open while they run.
        closed = false;
        sendHandshake();
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onMessage(String message) {
        Log.e("BarrageClient onMessage", message);
        try {
            // A frame that isn't valid JSON yields null here and is dropped without reaching the
            // listener.
            BarrageBaseBean baseBean = parseBaseBean(message);
            if (baseBean != null) {
                if (BARRAGE_NOTIFY.equals(baseBean.getEvent())) {
                    // The envelope's data is itself a JSON string, parsed a second time into the
                    // event's bean; a parse failure gives null and the listener is not called.
                    BarrageNotifyBean bean = (BarrageNotifyBean) parseBean(baseBean.getData(), BarrageNotifyBean.class);
                    if (bean != null && listener != null) {
                        listener.onBarrage(bean);
                    }
                } else if (USERCOUNT_NOTIFY.equals(baseBean.getEvent())) {
                    UserCountNotifyBean bean = (UserCountNotifyBean) parseBean(baseBean.getData(), UserCountNotifyBean.class);
                    if (bean != null && listener != null) {
                        listener.onUserCount(bean);
                    }
                }
            }
        } catch (Exception e) {
            // Anything thrown here, including from a listener callback, is printed and the frame
            // is dropped while the connection stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e("BarrageClient onClose", "reason:" + reason);
        // Both onClose and onError set closed and call onDisconnected, so one failure can reach
        // the listener twice if the library reports both.
        closed = true;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e("BarrageClient onError", ex.toString());
        closed = true;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    private void sendHandshake() {
        if (TextUtils.isEmpty(game) || TextUtils.isEmpty(matchId)) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("game", game);
        data.put("matchId", matchId);

        JSONObject json = createBaseRequest();
        json.put("event", "handshake");
        json.put("data", data);
        try {
            // Send failures, such as when the socket isn't open, are printed and the message is
            // lost without retry.
            send(json.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendBarrage(String content) {
        // Empty content, or a client built without game or matchId, sends nothing and gives the
        // caller no sign.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(game) || TextUtils.isEmpty(matchId)) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("game", game);
        data.put("matchId", matchId);
        data.put("content", content);

        JSONObject json = createBaseRequest();
        json.put("event", "barrage_request");
        json.put("data", data);
        try {
            send(json.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject createBaseRequest() {
        JSONObject json = new JSONObject();
        // The top-level game key holds a fixed app name, separate from the match's game placed
        // inside data; userId and token are read fresh on each request.
        json.put("businessName", "matchBarrage");
        json.put("game", "eportsapp");
        json.put("userId", AppContext.getInstance().getUserManager().getUserId());
        json.put("userToken", AppContext.getInstance().getUserManager().getToken2());
        return json;
    }

    /**
     * Returns null instead of throwing on malformed input, which onMessage treats as nothing to
     * deliver.
     */
    private BarrageBaseBean parseBaseBean(String json) {
        BarrageBaseBean bean = null;
        try {
            bean = JSON.parseObject(json, BarrageBaseBean.class);
        } catch (Exception e) {
        }
        return bean;
    }

    private Object parseBean(String json, Class<?> clazz) {
        Object obj = null;
        try {
            obj = JSON.parseObject(json, clazz);
        } catch (Exception e) {
        }
        return obj;
    }
}
