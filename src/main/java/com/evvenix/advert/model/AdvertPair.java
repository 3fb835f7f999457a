package com.evvenix.advert.model;

/**
 * A cached advert (AdvertCache): key is the advert server's reply as JSON, value the advert's
 * material block as JSON (AdvertManager.formatBlockJson), by which repeats are found.
 */
public class AdvertPair {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
