/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on loopback that
 * answers the "api" methods the app sends. Its state is kept in memory, loaded at start from
 * data.json beside this class; lists are filtered and paged from that state by the request's
 * parameters, and writes change it. Replies have the shape {"code":"200","msg":"ok","data":...}.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One api method: answers the request's parameters with the reply's data. */
    interface Api {
        Object answer(Map<String, String> params) throws Refusal;
    }

    /** Thrown by an api method to reply with a failure code and message. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final JSONObject state;
    private final HttpServer server;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        state = load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        Games.register(this);
    }

    /** Starts a server on the loopback port given; 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    /** The server root, e.g. http://127.0.0.1:8090/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many requests of this api method reached the server. */
    public int hits(String api) {
        Integer count = hits.get(api);
        return count == null ? 0 : count;
    }

    public void stop() {
        server.stop(0);
    }

    void register(String api, Api handler) {
        apis.put(api, handler);
    }

    JSONArray list(String name) {
        JSONArray list = state.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            state.put(name, list);
        }
        return list;
    }

    private static JSONObject load() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String api = params.get("api");
        JSONObject reply = new JSONObject(true);
        Api handler = api == null ? null : apis.get(api);
        if (handler == null) {
            reply.put("code", "404");
            reply.put("msg", "unknown api " + api);
        } else {
            hits.merge(api, 1, Integer::sum);
            try {
                Object data;
                synchronized (state) {
                    data = handler.answer(params);
                }
                reply.put("code", "200");
                reply.put("msg", "ok");
                reply.put("data", data);
            } catch (Refusal refusal) {
                reply.put("code", refusal.code);
                reply.put("msg", refusal.getMessage());
            }
        }
        byte[] body = JSON.toJSONString(reply).replace("${server}", url()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: java standin.backend.BackendServer [port], 8090 by default. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("backend stand-in at " + backend.url());
    }
}
