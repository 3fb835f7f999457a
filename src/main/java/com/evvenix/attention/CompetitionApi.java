/*
 * Holds the method-name strings for the competition endpoints; loading the class registers one of
 * them with CacheTtlConfig.
 */
package com.evvenix.attention;

import com.evvenix.support.component.util.CacheTtlConfig;

import java.util.HashMap;
import java.util.Map;

public class CompetitionApi {

    public static String AVAILABLE_GAME_API = "competition.getavailablegame";

    public static String RECOMMEND_USERS_API = "competition.getrecommendusers";

    public static String ALL_COLUMN_API = "competition.getallcolumn";

    static {
        Map<String, Integer> allAPI = new HashMap<String, Integer>();
        // Only the available-game name is registered, with value 0.
        allAPI.put(AVAILABLE_GAME_API, 0);
        CacheTtlConfig.register(allAPI);
    }

}
