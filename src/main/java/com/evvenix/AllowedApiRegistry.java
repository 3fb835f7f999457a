/*
 * Keeps one process-wide list of API method names and answers whether a given name is on it. The
 * list is created lazily and starts empty, so isAllowedApi returns false for every name until
 * initAllowedApis has copied in the 28 names from defaultApiNames.
 */
package com.evvenix;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AllowedApiRegistry {

    private static List<String> allowedApis;

    /**
     * Returns false for a null or empty name. Otherwise it does an exact, case-sensitive match, so
     * after initAllowedApis "competition.add" gives true but "Competition.add" gives false.
     */
    public static synchronized boolean isAllowedApi(String name) {
        if (allowedApis == null) {
            allowedApis = new ArrayList<>();
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return allowedApis.contains(name);
    }

    public static void initAllowedApis() {
        if (allowedApis == null) {
            allowedApis = new ArrayList<>();
        }
        // Appends rather than replaces, so a second call doubles each entry; lookups still give
        // the same answers.
        allowedApis.addAll(defaultApiNames());
    }

    /**
     * Builds a new list on each call, so a caller that edits the returned list does not change the
     * registry.
     */
    public static List<String> defaultApiNames() {
        List<String> names = new ArrayList<>();
        names.add("competition.newcomments");
        names.add("competition.hotcomments");
        names.add("competition.getmatchteam");
        names.add("competition.supportmatchteam");
        names.add("competition.comment");
        names.add("competition.commentcount");
        names.add("competition.add");
        names.add("competition.liveinfo");
        names.add("competition.supersubjectlist");
        names.add("competition.gettopicbyid");
        names.add("competition.complist");
        names.add("competition.teamlist");
        names.add("competition.playerlist");
        names.add("competition.matchlist");
        names.add("competition.setmatchnotice");
        names.add("competition.getcompschedulecontent");
        names.add("competition.phasematchlist");
        names.add("competition.match");
        names.add("competition.matchresult");
        names.add("competition.matchnews");
        names.add("dynamic.getchildrencommentslist");
        names.add("dynamic.deletecomment");
        names.add("dynamic.getcommentslist");
        names.add("dynamic.getbyid");
        names.add("dynamic.add");
        names.add("dynamic.commentadd");
        names.add("dynamic.getcurrentlist");
        names.add("dynamic.getsquarehotlist");
        return names;
    }
}
