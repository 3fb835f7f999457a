package com.mirono;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Request parameters of the Lua parser update check (api "luaupdate").
 */
public class LuaUtils {
    public static final String API_LUA_UPDATE = "luaupdate";

    /**
     * ver is the parser version to report; null or empty reports the installed one
     * (VideoParserManage.getLuaVer: "0" when no parser is installed).
     */
    public static HashMap<String, String> getLuaRequestParams(String ver) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("api", API_LUA_UPDATE);
        params.put("params[ver]", TextUtils.isEmpty(ver) ? VideoParserManage.getInstance().getLuaVer() : ver);
        return params;
    }
}
