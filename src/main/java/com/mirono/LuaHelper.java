package com.mirono;

import android.content.Context;
import android.util.Log;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the client-side video parser scripts (Lua, through luaj). Each run gets fresh globals, so
 * runs on different threads do not share state. Besides the standard libraries a script can call
 * http_get(url [, headers]), which returns the body, or nil and the error text, and can require
 * the other modules that lie next to it.
 */
public class LuaHelper {
    private static final String TAG = "LuaHelper";
    private static final int HTTP_TIMEOUT_MS = 10000;

    /**
     * What runLua returns when the script cannot be loaded or the call fails. It is not JSON, so
     * callers can tell it from a parse result.
     */
    public static final String LUA_ERROR_CODE = "-1";

    private static LuaHelper instance;
    private Context mContext;

    public static synchronized LuaHelper getInstance() {
        if (instance == null) {
            instance = new LuaHelper();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Loads the script at scriptPath, calls its global function with jsonArg and returns the result
     * as a string ("" for nil), or LUA_ERROR_CODE when anything fails.
     */
    public String runLua(String scriptPath, String function, String jsonArg) {
        try {
            File script = new File(scriptPath);
            if (!script.isFile()) {
                return LUA_ERROR_CODE;
            }
            Globals globals = JsePlatform.standardGlobals();
            LuaValue pkg = globals.get("package");
            pkg.set("path", script.getParent() + "/?.lua;" + pkg.get("path").tojstring());
            globals.set("http_get", new HttpGetFunction());
            globals.loadfile(script.getAbsolutePath()).call();
            LuaValue func = globals.get(function);
            if (!func.isfunction()) {
                Log.w(TAG, "no function " + function + " in " + scriptPath);
                return LUA_ERROR_CODE;
            }
            LuaValue result = func.call(LuaValue.valueOf(jsonArg == null ? "" : jsonArg));
            return result.isnil() ? "" : result.tojstring();
        } catch (Exception e) {
            Log.w(TAG, "lua call " + function + " failed: " + e);
            return LUA_ERROR_CODE;
        }
    }

    /**
     * http_get(url [, headers]) for the scripts: a GET with the given request headers.
     */
    private static class HttpGetFunction extends VarArgFunction {
        @Override
        public Varargs invoke(Varargs args) {
            String url = args.checkjstring(1);
            LuaValue headers = args.arg(2);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(HTTP_TIMEOUT_MS);
                connection.setReadTimeout(HTTP_TIMEOUT_MS);
                if (headers.istable()) {
                    LuaTable table = headers.checktable();
                    for (LuaValue key = table.next(LuaValue.NIL).arg1(); !key.isnil(); key = table.next(key).arg1()) {
                        connection.setRequestProperty(key.tojstring(), table.get(key).tojstring());
                    }
                }
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    return LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf("HTTP " + status));
                }
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return LuaValue.valueOf(out.toString("UTF-8"));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf(String.valueOf(e.getMessage())));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
