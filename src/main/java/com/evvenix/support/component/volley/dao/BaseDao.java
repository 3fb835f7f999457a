package com.evvenix.support.component.volley.dao;

import com.alibaba.fastjson.JSON;
import com.evvenix.support.component.volley.ResponseListener;

/**
 * Base of the DAOs: holds the listener the replies are reported to and parses reply bodies.
 */
public class BaseDao {

    protected ResponseListener mIRequestStatusListener;

    public void setListener(ResponseListener listener) {
        this.mIRequestStatusListener = listener;
    }

    /**
     * Called when the screen that owns this DAO goes away. The base queues nothing of its own; a
     * DAO that sends its requests under a fixed tag cancels them here.
     */
    public void onRelease() {
    }

    /**
     * Returns null when the body is not JSON of that shape.
     */
    public static <T> T parseJsonObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
