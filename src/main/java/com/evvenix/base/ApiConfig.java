package com.evvenix.base;

import com.evvenix.EnvConfig;

/**
 * Server addresses. The api environment (EnvConfig) picks one of SERVERS at start; setServer
 * points every address at another server root.
 */
public class ApiConfig {

    /**
     * Server roots of the environments "0" to "3", all on this machine.
     */
    public static final String[] SERVERS = {
            "http://127.0.0.1:8091/", "http://127.0.0.1:8092/", "http://127.0.0.1:8090/", "http://127.0.0.1:8093/"};

    public static String BASE_URL;
    public static String API_URL;

    static {
        int type;
        try {
            type = Integer.parseInt(EnvConfig.getApiType());
        } catch (NumberFormatException e) {
            type = Integer.parseInt(EnvConfig.DEFAULT_API_TYPE);
        }
        if (type < 0 || type >= SERVERS.length) {
            type = Integer.parseInt(EnvConfig.DEFAULT_API_TYPE);
        }
        setServer(SERVERS[type]);
    }

    public static void setServer(String serverRoot) {
        BASE_URL = serverRoot.endsWith("/") ? serverRoot : serverRoot + "/";
        API_URL = BASE_URL + "api";
    }
}
