/*
 * Part of the backend stand-in (see BackendServer): the live barrage (danmaku) of the matches, a
 * WebSocket service (Java-WebSocket) on its own loopback port, since the JDK HTTP server can't
 * take a WebSocket upgrade. Protocol of BarrageClient: JSON text frames {"businessName",
 * "game", "userId", "userToken", "event", "data"}; "handshake" (data: game, matchId) joins the
 * match's room, "barrage_request" (data: game, matchId, content) sends a barrage, which needs a
 * logged-in user (userId and the token of the user's last login). The server sends
 * "usercount_notify" (data: matchId, userNum, real_num, ratio) to a room when someone joins or
 * leaves, and "barrage_notify" (data: matchId, content, userId, nickname) for every barrage; the
 * barrages are kept in the state ("barrages"). "data" is sent as a JSON string, as
 * BarrageBaseBean reads it.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class BarrageServer extends WebSocketServer {

    /** The audience shown is the real one times this (the count the app shows beside the real one). */
    private static final int RATIO = 10;

    private final BackendServer backend;
    /** The match room each connection joined. */
    private final Map<WebSocket, String> rooms = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    BarrageServer(BackendServer backend, int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.backend = backend;
        setReuseAddr(true);
    }

    /** Starts the service and waits until it listens. */
    void startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject request;
        try {
            request = JSON.parseObject(message);
        } catch (RuntimeException e) {
            return;
        }
        if (request == null) {
            return;
        }
        JSONObject data = request.getJSONObject("data");
        String matchId = data == null ? null : data.getString("matchId");
        if (matchId == null || matchId.isEmpty()) {
            return;
        }
        if ("handshake".equals(request.getString("event"))) {
            rooms.put(conn, matchId);
            sendCount(matchId);
        } else if ("barrage_request".equals(request.getString("event"))) {
            String content = data.getString("content");
            JSONObject notify;
            synchronized (backend.state) {
                JSONObject user = backend.find("users", "user_id", request.getString("userId"));
                String token = request.getString("userToken");
                if (user == null || content == null || content.trim().isEmpty() || token == null
                        || !token.equals(user.getString("token"))) {
                    return;
                }
                JSONObject barrage = new JSONObject(true);
                barrage.put("id", backend.nextId("barrages", "id"));
                barrage.put("match_id", matchId);
                barrage.put("user_id", user.getString("user_id"));
                barrage.put("content", content.trim());
                barrage.put("time", String.valueOf(BackendServer.now()));
                backend.list("barrages").add(barrage);
                notify = new JSONObject(true);
                notify.put("matchId", matchId);
                notify.put("content", content.trim());
                notify.put("userId", user.getString("user_id"));
                notify.put("nickname", user.getString("nickname"));
            }
            rooms.put(conn, matchId);
            sendToRoom(matchId, "barrage_notify", notify);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String matchId = rooms.remove(conn);
        if (matchId != null) {
            sendCount(matchId);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the service itself failed (e.g. while binding): let startAndWait return
            started.countDown();
        }
    }

    private void sendCount(String matchId) {
        int count = 0;
        for (String room : rooms.values()) {
            if (room.equals(matchId)) {
                count++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("matchId", matchId);
        data.put("userNum", count * RATIO);
        data.put("real_num", count);
        data.put("ratio", RATIO);
        sendToRoom(matchId, "usercount_notify", data);
    }

    private void sendToRoom(String matchId, String event, JSONObject data) {
        JSONObject frame = new JSONObject(true);
        frame.put("event", event);
        frame.put("data", data.toJSONString());
        String text = frame.toJSONString();
        for (Map.Entry<WebSocket, String> entry : rooms.entrySet()) {
            if (entry.getValue().equals(matchId) && entry.getKey().isOpen()) {
                entry.getKey().send(text);
            }
        }
    }
}
