/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on loopback that
 * answers the "api" methods the app sends. Its state is kept in memory, loaded at start from
 * data.json beside this class; lists are filtered and paged from that state by the request's
 * parameters, and writes change it. Replies have the shape {"code":"200","msg":"ok","data":...}.
 *
 * Addresses on the server root (ApiConfig.setServer): "/" and "/api" answer api requests (GET
 * query or POST form, the method named by "api"), "/upload" takes multipart uploads (the file is
 * kept in memory and served back under "/files/<id>"), "/report" and "/advert" answer the usage
 * report and the advert list, "/static/<name>" gives a small generated PNG for any image name
 * (one solid colour per name) and "/article/<id>" shows a news article as a web page. The match
 * barrage WebSocket runs beside it on a port of its own (barrageUrl(), BarrageServer).
 *
 * The areas register their api methods in register(BackendServer): Games, Attentions, Matches,
 * HomePages, News, Columns, Videos, Community, Comments, Messages, Users, Feedback, Config.
 *
 * Session rule of the stand-in: the app keeps its own session (UserManager holds the user id and
 * token after login) and most requests carry nothing that names the user. A request that must
 * know the user takes it from what the DAO sends (params[token] of a logged-in user, or a user id
 * key where the api has one); where the DAO sends nothing, the user who logged in last on this
 * server counts as the caller (state "session").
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    /** One api method: answers the request's parameters with the reply's data. */
    interface Api {
        Object answer(Map<String, String> params) throws Refusal;
    }

    /** Thrown by an api method to reply with a failure code and message. */
    static class Refusal extends Exception {
        final String code;
        /** The reply's data beside the message, or null for none. */
        Object data;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }

        Refusal(String code, String msg, Object data) {
            this(code, msg);
            this.data = data;
        }
    }

    /**
     * A reply whose data comes with more keys beside "data" at the top level (list_size, version,
     * is_update, ...). data may be null when the reply carries no "data" key at all.
     */
    static class Reply {
        final Object data;
        final JSONObject top = new JSONObject(true);

        Reply(Object data) {
            this.data = data;
        }

        Reply put(String key, Object value) {
            top.put(key, value);
            return this;
        }
    }

    /** A file taken by "/upload", served back under "/files/<id>". */
    static class StoredFile {
        String id;
        String name;
        String contentType;
        byte[] bytes;
    }

    /** The key under which "/upload" hands the stored file's id to the api method. */
    static final String UPLOAD_KEY = "_upload";

    /** A request without a user: the caller must log in first. */
    static final String CODE_LOGIN = "401";
    /** A request the state refuses (unknown item, wrong code or password, ...). */
    static final String CODE_REFUSED = "400";

    final JSONObject state;
    private final HttpServer server;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private BarrageServer barrage;

    private BackendServer(int port) throws IOException {
        state = load();
        resolveTimes(state, System.currentTimeMillis());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the server root answers api requests too (some DAOs send to ApiConfig.BASE_URL)
                if ("/".equals(exchange.getRequestURI().getPath())) {
                    answer(exchange, null);
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8",
                            ("not found: " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, null);
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "file.uploadwithattachment");
            }
        });
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "report.add");
            }
        });
        server.createContext("/advert", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "advert.list");
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = exchange.getRequestURI().getPath().substring("/files/".length());
                StoredFile file;
                boolean media = false;
                synchronized (state) {
                    file = files.get(id);
                    if (file == null) {
                        file = Videos.file(BackendServer.this, id);
                        media = file != null;
                    }
                }
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", ("no file " + id).getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(exchange, file, media);
                }
            }
        });
        server.createContext("/static/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/static/".length());
                send(exchange, 200, "image/png", png(name));
            }
        });
        server.createContext("/article/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = exchange.getRequestURI().getPath().substring("/article/".length());
                String html;
                synchronized (state) {
                    html = News.articlePage(BackendServer.this, id);
                }
                if (html == null) {
                    send(exchange, 404, "text/html; charset=utf-8",
                            "<html><body><p>文章不存在</p></body></html>".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8",
                            html.replace("${server}", url()).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        Games.register(this);
        Attentions.register(this);
        Matches.register(this);
        HomePages.register(this);
        News.register(this);
        Columns.register(this);
        Videos.register(this);
        Community.register(this);
        Comments.register(this);
        Messages.register(this);
        Users.register(this);
        Feedback.register(this);
        Config.register(this);
    }

    /** Starts a server on the loopback port given; 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        backend.barrage = new BarrageServer(backend, 0);
        try {
            backend.barrage.startAndWait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return backend;
    }

    /** The server root, e.g. http://127.0.0.1:8090/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The match barrage WebSocket, e.g. ws://127.0.0.1:40123/barrage: a port of its own, as the
     * JDK HTTP server can't take a WebSocket upgrade (see BarrageServer).
     */
    public String barrageUrl() {
        return "ws://127.0.0.1:" + barrage.getPort() + "/barrage";
    }

    /** How many requests of this api method reached the server. */
    public int hits(String api) {
        Integer count = hits.get(api);
        return count == null ? 0 : count;
    }

    /**
     * The SMS code last sent to this phone and not used yet, or null: what the user would read
     * on the phone (the stand-in's SMS gateway also prints it).
     */
    public String smsCode(String phone) {
        synchronized (state) {
            return Users.pendingCode(this, phone);
        }
    }

    /**
     * The reports the server has received (report.add), oldest first: what its moderators read.
     */
    public List<JSONObject> reports() {
        synchronized (state) {
            return items("reports");
        }
    }

    /**
     * What the server's operators do: publish the state's Lua video parser as version ver, so
     * "luaupdate" and "video.report" offer it to apps with an older one.
     */
    public void releaseParser(String ver) {
        synchronized (state) {
            Config.releaseParser(this, ver);
        }
    }

    /**
     * What the server's operators do: switch the Dolit site parser on and publish its script
     * (state "dolit_script") as version, in the remote config (f_switch_dolit_script,
     * f_config_video_parser).
     */
    public void releaseDolitScript(int version) {
        synchronized (state) {
            Config.releaseDolitScript(this, version);
        }
    }

    public void stop() {
        server.stop(0);
        try {
            barrage.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void register(String api, Api handler) {
        apis.put(api, handler);
    }

    // ------------------------------------------------------------------ state helpers

    JSONArray list(String name) {
        JSONArray list = state.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            state.put(name, list);
        }
        return list;
    }

    JSONObject object(String name) {
        JSONObject object = state.getJSONObject(name);
        if (object == null) {
            object = new JSONObject(true);
            state.put(name, object);
        }
        return object;
    }

    /** The items of a state list as objects. */
    List<JSONObject> items(String name) {
        List<JSONObject> items = new ArrayList<>();
        for (Object item : list(name)) {
            items.add((JSONObject) item);
        }
        return items;
    }

    /** The first item of the state list whose key holds value, or null. */
    JSONObject find(String listName, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Object item : list(listName)) {
            if (value.equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** As find, refusing the request when nothing matches. */
    JSONObject require(String listName, String key, String value, String what) throws Refusal {
        JSONObject item = find(listName, key, value);
        if (item == null) {
            throw new Refusal(CODE_REFUSED, what + "不存在");
        }
        return item;
    }

    /** The items of the state list whose key holds value. */
    List<JSONObject> where(String listName, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object item : list(listName)) {
            if (value != null && value.equals(((JSONObject) item).getString(key))) {
                found.add((JSONObject) item);
            }
        }
        return found;
    }

    /** A new id for the state list: one more than the largest numeric id under key. */
    String nextId(String listName, String key) {
        long max = 0;
        for (Object item : list(listName)) {
            max = Math.max(max, toLong(((JSONObject) item).getString(key), 0));
        }
        return String.valueOf(max + 1);
    }

    /** Now, in seconds since the epoch (the app's time unit). */
    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    // ------------------------------------------------------------------ session

    /**
     * The user the request comes from, or null. See the session rule at the top of this file:
     * a known params[token] names the user; else the user who logged in last on this server.
     */
    JSONObject me(Map<String, String> params) {
        String token = param(params, "token");
        if (token != null) {
            JSONObject byToken = find("users", "token", token);
            if (byToken != null) {
                return byToken;
            }
        }
        return find("users", "user_id", object("session").getString("user_id"));
    }

    /** As me, refusing the request when nobody is logged in. */
    JSONObject requireMe(Map<String, String> params) throws Refusal {
        JSONObject user = me(params);
        if (user == null) {
            throw new Refusal(CODE_LOGIN, "请先登录");
        }
        return user;
    }

    /** The caller's user id, or "" when nobody is logged in. */
    String myId(Map<String, String> params) {
        JSONObject user = me(params);
        return user == null ? "" : user.getString("user_id");
    }

    /** Makes this user the session user (the stand-in's session rule). */
    void login(JSONObject user) {
        object("session").put("user_id", user.getString("user_id"));
    }

    // ------------------------------------------------------------------ parameter helpers

    /**
     * The first non-empty value among the names given, each looked up as "params[name]" and then
     * as the plain key; null when none is there.
     */
    static String param(Map<String, String> params, String... names) {
        for (String name : names) {
            String value = params.get("params[" + name + "]");
            if (value == null || value.isEmpty()) {
                value = params.get(name);
            }
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /** As param, read as a number; def when missing or not a number. */
    static long paramLong(Map<String, String> params, long def, String... names) {
        return toLong(param(params, names), def);
    }

    static int paramInt(Map<String, String> params, int def, String... names) {
        return (int) toLong(param(params, names), def);
    }

    static long toLong(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A list parameter: a JSON array (["lol","dota2"]) or values separated by commas; empty when
     * missing.
     */
    static List<String> strings(String value) {
        List<String> values = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) {
            return values;
        }
        String text = value.trim();
        if (text.startsWith("[")) {
            try {
                for (Object item : JSON.parseArray(text)) {
                    if (item != null && !String.valueOf(item).isEmpty()) {
                        values.add(String.valueOf(item));
                    }
                }
                return values;
            } catch (Exception e) {
                text = text.replace("[", "").replace("]", "").replace("\"", "");
            }
        }
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                values.add(part.trim());
            }
        }
        return values;
    }

    // ------------------------------------------------------------------ paging helpers

    /**
     * The page after the cursor: items follow each other in the order given; cursor "0" or empty
     * starts at the first item, else the page starts after the item whose key equals the cursor;
     * when no item holds it (deleted meanwhile), after the last item whose numeric key is at least
     * the cursor, the list being in falling order of that key.
     */
    static List<JSONObject> pageAfter(List<JSONObject> ordered, String key, String cursor, int size) {
        int start = 0;
        if (cursor != null && !cursor.isEmpty() && !"0".equals(cursor)) {
            start = -1;
            for (int i = 0; i < ordered.size(); i++) {
                if (cursor.equals(ordered.get(i).getString(key))) {
                    start = i + 1;
                    break;
                }
            }
            if (start < 0) {
                long limit = toLong(cursor, Long.MAX_VALUE);
                start = 0;
                while (start < ordered.size() && toLong(ordered.get(start).getString(key), 0) >= limit) {
                    start++;
                }
            }
        }
        return new ArrayList<>(ordered.subList(Math.min(start, ordered.size()), Math.min(start + size, ordered.size())));
    }

    /** Page number page (1 = first; 0 or less counts as 1) of the items, size a page. */
    static List<JSONObject> page(List<JSONObject> items, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(from, Math.min(from + size, items.size())));
    }

    /** A list reply: the items and the page size the app compares a page against (list_size). */
    static Reply listReply(List<?> items, int pageSize) {
        JSONArray data = new JSONArray();
        data.addAll(items);
        return new Reply(data).put("list_size", pageSize);
    }

    /** Sorts by the numeric value of key, largest first (newest first for times and ids). */
    static void sortDesc(List<JSONObject> items, final String key) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(toLong(b.getString(key), 0), toLong(a.getString(key), 0));
            }
        });
    }

    static void sortAsc(List<JSONObject> items, final String key) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(toLong(a.getString(key), 0), toLong(b.getString(key), 0));
            }
        });
    }

    /** A copy of the keys given (those present) of an item. */
    static JSONObject pick(JSONObject source, String... keys) {
        JSONObject copy = new JSONObject(true);
        for (String key : keys) {
            if (source.containsKey(key)) {
                copy.put(key, source.get(key));
            }
        }
        return copy;
    }

    static boolean contains(JSONArray array, String value) {
        if (array == null || value == null) {
            return false;
        }
        for (Object item : array) {
            if (value.equals(String.valueOf(item))) {
                return true;
            }
        }
        return false;
    }

    static JSONArray array(JSONObject item, String key) {
        JSONArray array = item.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            item.put(key, array);
        }
        return array;
    }

    // ------------------------------------------------------------------ time helpers

    private static final Pattern RELATIVE = Pattern.compile("@([+-]?\\d+)([mhd])(?:(\\d{1,2}):(\\d{2}))?");

    /**
     * Times in the data file are written relative to the server's start so the data stays
     * current: "@-90m" (90 minutes ago), "@-3h", "@-2d" (two days ago, now's time of day) or
     * "@1d19:30" (tomorrow at 19:30 local time). They become seconds since the epoch.
     */
    static void resolveTimes(Object node, long nowMillis) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (String key : new ArrayList<>(object.keySet())) {
                Object value = object.get(key);
                if (value instanceof String) {
                    Long seconds = relative((String) value, nowMillis);
                    if (seconds != null) {
                        object.put(key, String.valueOf(seconds));
                    }
                } else {
                    resolveTimes(value, nowMillis);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.size(); i++) {
                Object value = array.get(i);
                if (value instanceof String) {
                    Long seconds = relative((String) value, nowMillis);
                    if (seconds != null) {
                        array.set(i, String.valueOf(seconds));
                    }
                } else {
                    resolveTimes(value, nowMillis);
                }
            }
        }
    }

    private static Long relative(String value, long nowMillis) {
        Matcher m = RELATIVE.matcher(value);
        if (!m.matches()) {
            return null;
        }
        long amount = Long.parseLong(m.group(1).replace("+", ""));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMillis);
        if ("m".equals(m.group(2))) {
            c.add(Calendar.MINUTE, (int) amount);
        } else if ("h".equals(m.group(2))) {
            c.add(Calendar.HOUR_OF_DAY, (int) amount);
        } else {
            c.add(Calendar.DAY_OF_MONTH, (int) amount);
        }
        if (m.group(3) != null) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return c.getTimeInMillis() / 1000L;
    }

    /** The start of the local day holding this time (seconds). */
    static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded file; its address is url() + "files/" + id. */
    StoredFile store(String name, String contentType, byte[] bytes) {
        StoredFile file = new StoredFile();
        file.id = String.valueOf(files.size() + 1);
        file.name = name;
        file.contentType = contentType == null || contentType.isEmpty() ? guessType(name) : contentType;
        file.bytes = bytes;
        files.put(file.id, file);
        return file;
    }

    StoredFile file(String id) {
        return id == null ? null : files.get(id);
    }

    private static String guessType(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".txt") || lower.endsWith(".log")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** Width and height of a PNG, GIF or JPEG image, or null when the bytes are none of these. */
    static int[] imageSize(byte[] bytes) {
        if (bytes == null || bytes.length < 24) {
            return null;
        }
        if ((bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return new int[]{readInt(bytes, 16), readInt(bytes, 20)};
        }
        if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            return new int[]{(bytes[6] & 0xff) | (bytes[7] & 0xff) << 8, (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8};
        }
        if ((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < bytes.length) {
                if ((bytes[i] & 0xff) != 0xff) {
                    i++;
                    continue;
                }
                int marker = bytes[i + 1] & 0xff;
                int length = (bytes[i + 2] & 0xff) << 8 | (bytes[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xc3) {
                    int height = (bytes[i + 5] & 0xff) << 8 | (bytes[i + 6] & 0xff);
                    int width = (bytes[i + 7] & 0xff) << 8 | (bytes[i + 8] & 0xff);
                    return new int[]{width, height};
                }
                i += 2 + length;
            }
        }
        return null;
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    /** A 64x64 PNG of one colour taken from the name, so every image name shows its own colour. */
    byte[] png(String name) {
        byte[] cached = pngs.get(name);
        if (cached != null) {
            return cached;
        }
        int hash = name.hashCode();
        int r = 64 + (hash & 0x7f);
        int g = 64 + ((hash >> 8) & 0x7f);
        int b = 64 + ((hash >> 16) & 0x7f);
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            raw[row] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) r;
                raw[row + 2 + x * 3] = (byte) g;
                raw[row + 3 + x * 3] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            compressed.write(buffer, 0, n);
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, size);
        writeInt(header, size);
        header.write(8); // bit depth
        header.write(2); // colour type: RGB
        header.write(0);
        header.write(0);
        header.write(0);
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] png = out.toByteArray();
        pngs.put(name, png);
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // ------------------------------------------------------------------ HTTP

    private static JSONObject load() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json not found beside standin.backend.BackendServer on the class path");
            }
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    /** Answers one api request; defaultApi names the method when the request names none. */
    private void answer(HttpExchange exchange, String defaultApi) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String api = params.get("api");
        if (api == null || api.isEmpty()) {
            api = defaultApi;
        }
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
                if (data instanceof Reply) {
                    Reply full = (Reply) data;
                    if (full.data != null) {
                        reply.put("data", full.data);
                    }
                    reply.putAll(full.top);
                } else {
                    reply.put("data", data);
                }
            } catch (Refusal refusal) {
                reply.put("code", refusal.code);
                reply.put("msg", refusal.getMessage());
                if (refusal.data != null) {
                    reply.put("data", refusal.data);
                }
            } catch (RuntimeException e) {
                reply.put("code", "500");
                reply.put("msg", "server error: " + e);
            }
        }
        String text;
        synchronized (state) {
            text = JSON.toJSONString(reply);
        }
        send(exchange, 200, "application/json; charset=utf-8",
                text.replace("${server}", url()).getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes a media file is sent in at a time, and the pause between them (about 107 KiB/s). */
    private static final int MEDIA_CHUNK = 16 * 1024;
    private static final long MEDIA_PACE_MS = 150;

    /**
     * Sends a file, or the part a "Range: bytes=<start>-[<end>]" header names (206 with
     * Content-Range; 416 when start lies past the end). Media goes out at a network's pace, in
     * MEDIA_CHUNK pieces.
     */
    private static void sendFile(HttpExchange exchange, StoredFile file, boolean paced) throws IOException {
        int from = 0;
        int to = file.bytes.length;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            int dash = range.indexOf('-');
            from = (int) Math.min(Integer.MAX_VALUE, toLong(range.substring(6, dash).trim(), 0));
            if (from >= file.bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.bytes.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            long end = toLong(range.substring(dash + 1).trim(), file.bytes.length - 1);
            to = (int) Math.min(file.bytes.length, Math.max(from, end) + 1);
            status = 206;
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (to - 1) + "/" + file.bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", file.contentType);
        exchange.sendResponseHeaders(status, to - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < to; at += MEDIA_CHUNK) {
                out.write(file.bytes, at, Math.min(MEDIA_CHUNK, to - at));
                if (paced) {
                    out.flush();
                    try {
                        Thread.sleep(MEDIA_PACE_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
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

    /**
     * Reads a multipart/form-data body: text parts become parameters, a part with a file name is
     * stored (store) and its id is handed on under UPLOAD_KEY.
     */
    private void parseMultipart(String contentType, byte[] body, Map<String, String> params) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length()).trim();
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                String type = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        type = line.substring("content-type:".length()).trim();
                    }
                }
                if ("application/octet-stream".equals(type)) {
                    type = null;
                }
                synchronized (state) {
                    StoredFile file = store(fileName, type, data);
                    params.put(UPLOAD_KEY, file.id);
                }
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
        System.out.println("backend stand-in at " + backend.url() + ", barrage at " + backend.barrageUrl());
    }
}
