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

    /**
     * The file part of an upload (GameApiClient.upload/uploadFile).
     */
    public static final String UPLOAD_FILE_FIELD = "file";

    /**
     * The api name of the advert list, sent to ADVERT_REQUEST_URL.
     */
    public static final String ADVERT_LIST_API = "advert.list";

    /** The server root, e.g. http://127.0.0.1:8090/ */
    public static String BASE_URL;
    /** The same server root, under the name some requesters use. */
    public static String baseUrl;
    /** Api requests ("api" parameter names the method). */
    public static String API_URL;
    /** Multipart uploads (images, attachments). */
    public static String UPLOAD_URL;
    /** Usage reports (report.add). */
    public static String REPORT_SERVER;
    /** Advert lists (ADVERT_LIST_API). */
    public static String ADVERT_REQUEST_URL;
    /** The match barrage WebSocket (ws:// on the same host and port). */
    public static String BARRAGE_SERVER_URL;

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
        baseUrl = BASE_URL;
        API_URL = BASE_URL + "api";
        UPLOAD_URL = BASE_URL + "upload";
        REPORT_SERVER = BASE_URL + "report";
        ADVERT_REQUEST_URL = BASE_URL + "advert";
        if (BASE_URL.startsWith("https://")) {
            BARRAGE_SERVER_URL = "wss://" + BASE_URL.substring("https://".length()) + "barrage";
        } else if (BASE_URL.startsWith("http://")) {
            BARRAGE_SERVER_URL = "ws://" + BASE_URL.substring("http://".length()) + "barrage";
        } else {
            BARRAGE_SERVER_URL = BASE_URL + "barrage";
        }
    }
}
