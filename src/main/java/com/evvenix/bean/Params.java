package com.evvenix.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Extra values handed back with a dialog's button callback (onPositiveButtonClicked(requestCode,
 * params), ...) or attached to a request's result, so the receiver knows which item the action
 * was about.
 */
public class Params implements Serializable {

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * The first int value, e.g. the position of the list item a dialog is about.
     */
    public int args1;

    public Params() {
    }

    public Params(int args1) {
        this.args1 = args1;
    }

    /**
     * The item the dialog is about, e.g. the download a confirmation starts.
     */
    public Object obj;

    public Params(Object obj) {
        this.obj = obj;
    }

    public Params put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * The value as text, or null when the key is missing.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }
}
