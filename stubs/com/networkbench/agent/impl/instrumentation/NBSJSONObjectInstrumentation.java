/*
 * Stand-in for the networkbench (Tingyun APM) org.json wrapper. The real agent times the parse;
 * this one passes the call straight through to the JSONObject constructor.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
