package com.evvenix.base;

/**
 * The locally kept versions PreferenceManager stores.
 */
public enum VersionEnum {

    /**
     * Version of the Dolit site-parser script in use.
     */
    DOLIT_SCRIPT_VERSION("dolit_script_version"),

    /**
     * App version that last installed the bundled scripts.
     */
    APP_VERSION("app_version");

    private final String key;

    VersionEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
