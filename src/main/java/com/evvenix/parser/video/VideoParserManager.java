package com.evvenix.parser.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.bean.WQVideoModel;
import com.mirono.VideoParserManage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns a video's source page URL into play URLs on the device. The Dolit site parser
 * (DolitParserManager) is tried first; when it finds nothing, the Lua parser
 * (VideoParserManage.parseVideo, function parse_video of main.lua) is tried. Both answer with the
 * same JSON: {"code":0,"data":{"streams":[{"quality":"sd|hd|shd","segs":[{"url":...}],
 * "headers":["Name: value", ...]}]}}, code 0 (or "0") meaning success. Parsing runs on a worker
 * thread; the listener is called on the main thread.
 */
public class VideoParserManager {
    public static final int ERROR_EMPTY_URL = 1;
    public static final int ERROR_NO_STREAM = 2;

    private static final String[] QUALITIES = {"sd", "hd", "shd"};

    private static VideoParserManager instance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mParsing = new AtomicInteger();

    public static synchronized VideoParserManager getInstance() {
        if (instance == null) {
            instance = new VideoParserManager();
        }
        return instance;
    }

    /**
     * Whether a parse is running; DolitScriptManager waits for it before swapping the Dolit script.
     */
    public boolean isParsing() {
        return mParsing.get() > 0;
    }

    /**
     * True for a parse result that holds no playable URL, so parsing that source again is pointless.
     * No result yet (null) is not invalid.
     */
    public static boolean isInvalid(VideoData videoData) {
        if (videoData == null) {
            return false;
        }
        for (VideoQualityModel model : videoData.getList()) {
            if (model != null && model.getVideoLineUrls() != null && !model.getVideoLineUrls().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * isLive is the video's is_live value; "1" asks the parsers for the live stream.
     */
    public void parser(final String sourceUrl, final String isLive, final VideoParserStatusListener listener) {
        if (TextUtils.isEmpty(sourceUrl)) {
            deliverError(listener, ERROR_EMPTY_URL, "source url is empty");
            return;
        }
        mParsing.incrementAndGet();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                VideoData data = null;
                try {
                    try {
                        data = parseWithDolit(sourceUrl, "1".equals(isLive));
                    } catch (Exception e) {
                        data = null;
                    }
                    if (data == null || isInvalid(data)) {
                        data = parseWithLua(sourceUrl);
                    }
                } catch (Exception e) {
                    data = null;
                } finally {
                    mParsing.decrementAndGet();
                }
                if (data == null || isInvalid(data)) {
                    deliverError(listener, ERROR_NO_STREAM, "no playable url for " + sourceUrl);
                } else {
                    final VideoData result = data;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.parserVideoData(result);
                            }
                        }
                    });
                }
            }
        });
    }

    private void deliverError(final VideoParserStatusListener listener, final int code, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.error(code, message);
                }
            }
        });
    }

    private VideoData parseWithDolit(String sourceUrl, boolean live) {
        String params = "type=" + (live ? "live" : "vod") + "&info-only=false&url=" + Uri.encode(sourceUrl);
        return toVideoData(DolitParserManager.getParseModule().parse(params));
    }

    private VideoData parseWithLua(String sourceUrl) {
        return toVideoData(VideoParserManage.getInstance().parseVideo(sourceUrl, ""));
    }

    /**
     * Each stream becomes a line of its quality (first segment's URL, with its headers); streams
     * of an unknown quality count as sd. Null when the result is no success.
     */
    private static VideoData toVideoData(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject json;
        try {
            json = JSON.parseObject(result);
        } catch (Exception e) {
            return null;
        }
        if (json == null || !"0".equals(json.getString("code"))) {
            return null;
        }
        JSONObject dataJson = json.getJSONObject("data");
        JSONArray streams = dataJson == null ? null : dataJson.getJSONArray("streams");
        if (streams == null) {
            return null;
        }
        Map<String, VideoQualityModel> byQuality = new HashMap<String, VideoQualityModel>();
        for (int i = 0; i < streams.size(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            JSONArray segs = stream == null ? null : stream.getJSONArray("segs");
            if (segs == null || segs.isEmpty()) {
                continue;
            }
            String url = segs.getJSONObject(0).getString("url");
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String quality = stream.getString("quality");
            if (!"hd".equals(quality) && !"shd".equals(quality)) {
                quality = "sd";
            }
            WQVideoModel line = new WQVideoModel(url);
            line.setHeader(toHeaders(stream.getJSONArray("headers")));
            VideoQualityModel model = byQuality.get(quality);
            if (model == null) {
                model = new VideoQualityModel(quality);
                byQuality.put(quality, model);
            }
            model.getVideoLineUrls().add(line);
        }
        VideoData data = new VideoData();
        for (String quality : QUALITIES) {
            if (byQuality.containsKey(quality)) {
                data.getList().add(byQuality.get(quality));
            }
        }
        return data;
    }

    private static HashMap<String, String> toHeaders(JSONArray headers) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (headers == null) {
            return map;
        }
        for (int i = 0; i < headers.size(); i++) {
            String header = headers.getString(i);
            int colon = header == null ? -1 : header.indexOf(':');
            if (colon > 0) {
                map.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        return map;
    }
}
