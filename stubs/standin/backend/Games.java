/*
 * Part of the backend stand-in (see BackendServer): the games a user can follow and the circles
 * of each game.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Games {

    static void register(final BackendServer backend) {
        // the games a first run picks from
        backend.register("competition.getavailablegame", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return backend.list("games");
            }
        });
        // per followed game (params[games], a JSON array of game ids): the game and its circles
        backend.register("dynamic.getallcircles", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONArray groups = new JSONArray();
                for (String game : gameIds(params.get("params[games]"))) {
                    JSONObject item = find(backend.list("games"), "game", game);
                    if (item == null) {
                        continue;
                    }
                    JSONArray circles = new JSONArray();
                    for (Object circle : backend.list("circles")) {
                        if (game.equals(((JSONObject) circle).getString("game_alias"))) {
                            circles.add(circle);
                        }
                    }
                    JSONObject group = new JSONObject(true);
                    group.put("game_name", item.getString("full_name"));
                    group.put("game_logo", item.getString("logo"));
                    group.put("circle_bg_url", item.getString("circle_bg_url"));
                    group.put("circles", circles);
                    groups.add(group);
                }
                return groups;
            }
        });
    }

    static List<String> gameIds(String json) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, String.class);
    }

    static JSONObject find(JSONArray list, String key, String value) {
        for (Object item : list) {
            if (value != null && value.equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        return null;
    }
}
