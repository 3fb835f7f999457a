/*
 * Stand-in for cn.dolit.siteparser.Module, the Dolit video-site parser SDK (no registry serves it).
 * The SDK runs a licensed parse script (script.spp) that knows each video site. This stand-in checks
 * the script file on init like the SDK, but parses by itself: a direct media URL is returned as it
 * is, and for any other page the page is fetched and the media URLs (mp4, m3u8, flv) found in it are
 * returned. The reply has the SDK's JSON shape:
 * {"code":0,"msg":"","data":{"streams":[{"quality":"sd","segs":[{"url":"..."}],"headers":["Referer: ..."]}]}}
 * A non-zero code means failure.
 */
package cn.dolit.siteparser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Module {
    public static final int ERROR_SCRIPT_MISSING = -1;
    public static final int ERROR_NO_KEY = -2;
    public static final int ERROR_NOT_INITIALIZED = -3;
    public static final int ERROR_BAD_PARAMS = -4;
    public static final int ERROR_FETCH_FAILED = -5;
    public static final int ERROR_NO_STREAM = -6;

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_PAGE_BYTES = 2 * 1024 * 1024;
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    private static final Pattern MEDIA_URL = Pattern.compile(
            "https?://[^\"'\\s<>()]+?\\.(?:mp4|m3u8|flv)(?:\\?[^\"'\\s<>()]*)?", Pattern.CASE_INSENSITIVE);

    private volatile boolean mInitialized;

    public Module() {
    }

    /**
     * 0 when the script file can be read and a key is given; otherwise a negative code.
     */
    public int init(String scriptPath, String key, Context context) {
        File script = scriptPath == null ? null : new File(scriptPath);
        if (script == null || !script.isFile() || !script.canRead() || script.length() == 0) {
            mInitialized = false;
            return ERROR_SCRIPT_MISSING;
        }
        if (TextUtils.isEmpty(key)) {
            mInitialized = false;
            return ERROR_NO_KEY;
        }
        mInitialized = true;
        return 0;
    }

    public void uninit() {
        mInitialized = false;
    }

    /**
     * params is a query string such as "type=vod&info-only=false&url=...". Blocks while the page
     * is fetched, so it must not run on the main thread.
     */
    public String parse(String params) {
        if (!mInitialized) {
            return failure(ERROR_NOT_INITIALIZED, "module not initialized");
        }
        String pageUrl = params == null ? null : Uri.parse("?" + params).getQueryParameter("url");
        if (TextUtils.isEmpty(pageUrl)) {
            return failure(ERROR_BAD_PARAMS, "no url");
        }
        Set<String> found = new LinkedHashSet<String>();
        if (isMediaUrl(pageUrl)) {
            found.add(pageUrl);
        } else {
            String page;
            try {
                page = fetch(pageUrl);
            } catch (Exception e) {
                return failure(ERROR_FETCH_FAILED, String.valueOf(e.getMessage()));
            }
            Matcher matcher = MEDIA_URL.matcher(page.replace("\\/", "/"));
            while (matcher.find()) {
                found.add(matcher.group());
            }
        }
        if (found.isEmpty()) {
            return failure(ERROR_NO_STREAM, "no stream found");
        }
        JSONArray streams = new JSONArray();
        for (String url : found) {
            JSONObject seg = new JSONObject();
            seg.put("url", url);
            JSONArray segs = new JSONArray();
            segs.add(seg);
            JSONArray headers = new JSONArray();
            headers.add("Referer: " + pageUrl);
            headers.add("User-Agent: " + USER_AGENT);
            JSONObject stream = new JSONObject();
            stream.put("quality", guessQuality(url));
            stream.put("segs", segs);
            stream.put("headers", headers);
            streams.add(stream);
        }
        JSONObject data = new JSONObject();
        data.put("streams", streams);
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("msg", "");
        result.put("data", data);
        return result.toJSONString();
    }

    private static boolean isMediaUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".m3u8") || lower.endsWith(".flv");
    }

    /**
     * From the usual resolution marks in stream URLs; sd when there is none.
     */
    private static String guessQuality(String url) {
        String lower = url.toLowerCase(Locale.US);
        if (lower.contains("1080") || lower.contains("shd") || lower.contains("super")) {
            return "shd";
        }
        if (lower.contains("720") || lower.contains("high") || lower.contains("_hd") || lower.contains("/hd")) {
            return "hd";
        }
        return "sd";
    }

    private static String fetch(String pageUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IllegalStateException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && out.size() < MAX_PAGE_BYTES) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String failure(int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        return result.toJSONString();
    }
}
