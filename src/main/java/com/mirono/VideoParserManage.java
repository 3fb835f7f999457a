package com.mirono;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.evvenix.base.AppContext;
import com.evvenix.base.ApiConfig;
import com.evvenix.AppConfig;
import com.evvenix.support.component.util.LZMA;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.ucm.UcmManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.httpproxy.CKeyFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频解析管理类
 */
public class VideoParserManage {
    private String TAG = VideoParserManage.class.getSimpleName();

    private static VideoParserManage instance;

    private static final String LUA_PARSER_VIDEO_METHOD = "parse_video";// 解析视频方法

    public static String DEFAULT_LUA_PARSER = "video_default_parser.7z";// 本地名称
    public static String PREFERENCE_KEY = "video_default_parser.7z";
    private static SharedPreferences luaSharedPreferences;

    private String PARAMS_UPDATE = "update";
    private String PARAMS_URL = "url";

    private String PARAM_KEY_NETWORK = "network";// 网络状态
    private String PARAM_SCRIPT_EMPTY = "script_empyt";

    private String PARAMS_VER = "params[ver]";
    private String PARAMS_VER_RESULT = "ver";
    private String PARAMS_DATA = "data";
    private String PARAMS_ID = "id";

    private String RESULT_UPDATE_TRUE = "true";

    public static Handler mUpdateHandler = null;
    private String mPendingVer;// 下载解压完成后再保存的版本号
    private static final String LUA_VIDEO_PARSER = "main.lua";

    private String SUCCESS_CODE = "200";
    private String LUA_PARSE_SUCCESS_CODE = "0";

    public static VideoParserManage getInstance() {
        if (null == instance) {
            instance = new VideoParserManage();
            luaSharedPreferences = AppContext.getInstance().getContext()
                    .getSharedPreferences(VideoParserManage.PREFERENCE_KEY, Context.MODE_PRIVATE);
        }

        return instance;
    }

    /**
     * 视频解析
     */
    public String parseVideo(String sourceUrl, String id) {
        AppRestarter.writeLog("开始客户端解析 source_url:" + sourceUrl, id);
        String url = "";
        String result = "";
        String mLuaScript = LuaFileUtils.readFile(LUA_VIDEO_PARSER, AppContext.getInstance().getContext());
        try {
            if (TextUtils.isEmpty(sourceUrl)) {
                return "";
            }
            url = String.format("{\"url\":\"%s\"}", sourceUrl);
            Logger.debug("source_url" + sourceUrl);

            // 调用lua方法解析
            if (!TextUtils.isEmpty(mLuaScript)) {
                result = LuaHelper.getInstance().runLua(
                        getLuaPath(AppContext.getInstance().getContext(), LUA_VIDEO_PARSER),
                        LUA_PARSER_VIDEO_METHOD, url);
                //try-catch防止返回一个字符串，不是json
                try {
                    JSONObject parser = NBSJSONObjectInstrumentation.init(result);
                    String code = parser.optString("code");
                    if (!LUA_PARSE_SUCCESS_CODE.equals(code)) {
                        //第一次解析失败，直接重新解析一次
                        result = LuaHelper.getInstance().runLua(
                                getLuaPath(AppContext.getInstance().getContext(), LUA_VIDEO_PARSER),
                                LUA_PARSER_VIDEO_METHOD, url);
                    }
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(result) && LuaHelper.getInstance().LUA_ERROR_CODE.equals(result)) {
                        //如果解析出错，重新解析一次
                        result = LuaHelper.getInstance().runLua(
                                getLuaPath(AppContext.getInstance().getContext(), LUA_VIDEO_PARSER),
                                LUA_PARSER_VIDEO_METHOD, url);
                    }
                }
            } else {
                checkLuaVideoParser(TAG);
            }
        } catch (Exception e1) {
            // 如果解析出现异常，再次尝试解析
            result = LuaHelper.getInstance().runLua(
                    getLuaPath(AppContext.getInstance().getContext(), LUA_VIDEO_PARSER),
                    LUA_PARSER_VIDEO_METHOD, url);
        }

        String f_video_parse_qq5 = UcmManager.getInstance().getConfig("f_video_parse_qq5");
        if (!TextUtils.isEmpty(f_video_parse_qq5)) {
            if ("1".equals(f_video_parse_qq5)) {
                result = CKeyFacade.parseVideoByEncry5(LuaHelper.getInstance().getmContext(), sourceUrl);
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAMS_VER, getLuaVer());
        params.put(PARAMS_ID, id);// 视频id
        params.put(PARAMS_DATA, result);// 解析结果
        params.put(PARAMS_URL, url);// 地址
        params.put(PARAM_KEY_NETWORK, NetworkUtil.getNetworkType(AppContext.getInstance().getContext()));// 网络状态
        params.put(PARAM_SCRIPT_EMPTY, TextUtils.isEmpty(mLuaScript) ? "yes" : "no");// 客户端最终脚本是否为空
        uploadLuaVideoParserError(params);


        if (TextUtils.isEmpty(result)) {
            result = "";
        } else {
            AppRestarter.writeLog("客户端解析 结果 result:" + result, id);
        }

        return result;
    }

    /**
     * 运行lua脚本中的指定方法
     *
     * @param LUA_PARSER_METHOD 运行的方法
     * @param url               参数
     * @return 运行结果，脚本不存在时为空字符串
     */
    public static String runLuaMethond(String LUA_PARSER_METHOD, String url) {
        String mLuaScript = LuaFileUtils.readFile(LUA_VIDEO_PARSER, AppContext.getInstance().getContext());
        String result = "";
        if (!TextUtils.isEmpty(mLuaScript)) {
            // 只有已经下载好了脚本才进行解析
            result = LuaHelper.getInstance().runLua(
                    getLuaPath(AppContext.getInstance().getContext(), LUA_VIDEO_PARSER),
                    LUA_PARSER_METHOD, url);
            if (LuaHelper.getInstance().LUA_ERROR_CODE.equals(result)) {
                //如果解析出错，重新解析一次
                result = LuaHelper.getInstance().runLua(
                        getLuaPath(AppContext.getInstance().getContext(), LUA_VIDEO_PARSER),
                        LUA_PARSER_METHOD, url);
            }
        }

        return result;
    }

    public static String getLuaPath(Context context, String fileName) {
        return context.getFilesDir().getAbsolutePath() + "/" + fileName;
    }

    /**
     * 获取脚本版本号
     */
    public String getLuaVer() {
        //脚本文件不存在时版本号为0，否则读取保存的版本号，默认为7
        File mfile = new File(getLuaPath(AppContext.getInstance().getContext(), LUA_VIDEO_PARSER));

        if (!mfile.exists()) {
            return "0";
        }

        return luaSharedPreferences.getString(AppConfig.USER_PATH, "7");
    }

    /**
     * 保存Lua版本号
     *
     * @param ver
     */
    private void saveLuaVer(String ver) {
        SharedPreferences.Editor editor = luaSharedPreferences.edit();
        editor.putString(AppConfig.USER_PATH, ver);
        editor.apply();
    }

    /**
     * 上报视频解析结果，并按返回结果更新脚本
     */
    public void uploadLuaVideoParserError(Map<String, String> params) {
        params.put("api", "video.report");
        GameApiClient.request(
                params,
                "",//Tag
                new VolleyCallbacks.ResponseCallback<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject parser = NBSJSONObjectInstrumentation.init(response);
                                String isUpdate = parser.optString(PARAMS_UPDATE);
                                if (RESULT_UPDATE_TRUE.equals(isUpdate)) {
                                    String url = parser.optString(PARAMS_URL);
                                    String ver = parser.optString(PARAMS_VER_RESULT);
                                    if (!TextUtils.isEmpty(url)) {
                                        mPendingVer = ver;
                                        downloadFile(url);
                                    } else if (!TextUtils.isEmpty(ver)) {
                                        saveLuaVer(ver);
                                    }
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, false, ApiConfig.API_URL, new String[0]);
    }

    /**
     * 检查Lua视频解析器
     */
    public void checkLuaVideoParser(String tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("api", "luaupdate");
        params.put(PARAMS_VER, getLuaVer());
        GameApiClient.request(
                params,
                tag,//Tag
                new VolleyCallbacks.ResponseCallback<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject resultJsonObj = NBSJSONObjectInstrumentation.init(response);
                                String code = resultJsonObj.optString("code");
                                if (resultJsonObj != null && SUCCESS_CODE.equals(code)) {
                                    JSONObject oUser = resultJsonObj.optJSONObject("data");
                                    if (oUser != null) {
                                        String isUpdate = oUser.optString(PARAMS_UPDATE);
                                        if (RESULT_UPDATE_TRUE.equals(isUpdate)) {
                                            String url = oUser.optString(PARAMS_URL);
                                            String ver = oUser.optString(PARAMS_VER_RESULT);
                                            if (!TextUtils.isEmpty(url)) {
                                                mPendingVer = ver;
                                                downloadFile(url);
                                            } else if (!TextUtils.isEmpty(ver)) {
                                                saveLuaVer(ver);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, false, ApiConfig.API_URL, new String[0]);
    }

    public void downloadFile(final String url) {
        // 新建单独线程专用于下载
        try {
            if (mUpdateHandler == null) {
                mUpdateHandler = new UpdateHandler();
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        doDownloadFile(url);
                    } catch (Exception e) {

                    }
                }
            };
            new Thread(task).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doDownloadFile(String url) throws Exception {
        FileOutputStream fos = null;
        InputStream is = null;
        // The parser script runs in the app, so it is taken only from the app's own server.
        if (URLUtil.isNetworkUrl(url) && url.startsWith(ApiConfig.BASE_URL)) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            try {
                HttpResponse httpResponse = NBSInstrumentation.execute(httpClient, request);
                HttpEntity httpEntity = httpResponse.getEntity();
                long mContentLength = httpEntity.getContentLength();

                is = httpEntity.getContent();
                if (is != null) {
                    String luaPath = getLuaPath(AppContext.getInstance().getContext(), DEFAULT_LUA_PARSER);
                    File file = new File(luaPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    File rFile = new File(luaPath);
                    fos = new FileOutputStream(rFile);

                    long count = 0;
                    int byteCount = 0;
                    byte[] bytes = new byte[8192];
                    while ((byteCount = is.read(bytes, 0, bytes.length)) != -1) {
                        fos.write(bytes, 0, byteCount);
                        count += byteCount;
                    }

                    fos.flush();
                    if (fos != null) {
                        fos.close();
                    }

                    if (mUpdateHandler != null) {
                        Message message = mUpdateHandler.obtainMessage();
                        message.what = 1;
                        mUpdateHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    static class UpdateHandler extends Handler {
        public void UpdateHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            extractDataFile();
            super.handleMessage(msg);
        }
    }

    private static void extractDataFile() {
        try {
            String luaPath = getLuaPath(AppContext.getInstance().getContext(), DEFAULT_LUA_PARSER);
            LZMA.extract(luaPath, AppContext.getInstance().getContext().getFilesDir().getAbsolutePath() + "/");
            String ver = getInstance().mPendingVer;
            if (!TextUtils.isEmpty(ver)) {
                getInstance().saveLuaVer(ver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 测试解析
     */
    public void testParse() {
        List<String> urlList = new ArrayList<String>();
        urlList.add("http://v.youku.com/v_show/id_XMTM4NjQ0MzkxMg==.html?f=26014823&from=y1.3-game-new3-136-20864.205555-205421.2-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4Njk0NDY2MA==.html?f=22441215&from=y1.3-game-new3-136-20864.205555-205421.4-2");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4NjUxNTQzMg==.html?from=y1.3-game-new3-136-20864.205632-205633-205635.7-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4Njk1ODYwNA==.html?f=26167157&o=0&from=y1.3-game-new3-136-20864.205632-205633-205639.3-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4NjI3NjkzNg==.html?f=13005686&from=y1.3-game-new3-136-20864.205632-205633-205639.8-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4NzM3NTcwMA==.html?f=26198709&from=y1.3-game-new3-136-20864.205632-205633-205639.6-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4NzQ1NTcyMA==.html?f=26191530&from=y1.3-game-new3-136-20864.205632-205633-205640.4-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4NzI3OTMwNA==.html?f=26191530&from=y1.3-game-new3-136-20864.205632-205633-205640.2-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4NzI3OTMwNA==.html?f=26191530&from=y1.3-game-new3-136-20864.205632-205633-205640.2-1");// 优酷
        urlList.add("http://v.youku.com/v_show/id_XMTM4NzM0MDE0NA==.html?f=26221860&from=y1.3-game-new3-136-20864.205641-205642-206379-206378.3-1");// 优酷

        int count = 0;
        do {
            int random = new Random().nextInt(urlList.size());
            String url = urlList.get(random);
            String result = parseVideo(url, "");
            Logger.debug("testParse result_url=" + count + " " + result);
            count += 1;

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (count < 100);

    }

}
