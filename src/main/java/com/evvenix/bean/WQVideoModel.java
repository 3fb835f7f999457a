package com.evvenix.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One play line of a video quality (see VideoQualityModel): the stream URL and the HTTP headers the
 * player must send with it (for example Referer or User-Agent), as a client parse returned them.
 */
public class WQVideoModel {
    private String url;
    private HashMap<String, String> header = new HashMap<String, String>();

    public WQVideoModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header == null ? new HashMap<String, String>() : header;
    }
}
