package com.evvenix.support.component.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache lifetimes in seconds per api name, as ApiEndpoints and CompetitionApi register them. The
 * request layer answers a request of an api with a lifetime above 0 from the cache while the
 * cached reply is younger than that.
 */
public class CacheTtlConfig {

    private static final Map<String, Integer> ttlMap = new HashMap<>();

    /**
     * Adds the entries to the table; a later entry of the same api replaces an earlier one.
     */
    public static synchronized void register(Map<String, Integer> apiTtls) {
        ttlMap.putAll(apiTtls);
    }

    /**
     * 0 for an api that has no entry.
     */
    public static synchronized int getTtl(String api) {
        Integer ttl = api == null ? null : ttlMap.get(api);
        return ttl == null ? 0 : ttl;
    }
}
