/*
 * Part of the backend stand-in (see BackendServer): the games a user can follow and the circles
 * of each game.
 */
package standin.backend;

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
                return circleGroups(backend, gameIds(params.get("params[games]")), false);
            }
        });
        // the hot circles of the followed games (the header grid of the recommended feed)
        backend.register("dynamic.gethotcircles", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = gameIds(params.get("params[games]"));
                if (games.isEmpty()) {
                    games = allGameIds(backend);
                }
                return circleGroups(backend, games, true);
            }
        });
    }

    /** One group per game: the game's name, logo and background, and its (hot) circles. */
    private static JSONArray circleGroups(BackendServer backend, List<String> games, boolean hotOnly) {
        JSONArray groups = new JSONArray();
        for (String game : games) {
            JSONObject item = find(backend.list("games"), "game", game);
            if (item == null) {
                continue;
            }
            JSONArray circles = new JSONArray();
            for (Object circle : backend.list("circles")) {
                JSONObject c = (JSONObject) circle;
                if (game.equals(c.getString("game_alias")) && (!hotOnly || c.getIntValue("hot") == 1)) {
                    circles.add(circle);
                }
            }
            if (hotOnly && circles.isEmpty()) {
                continue;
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

    static List<String> gameIds(String json) {
        return BackendServer.strings(json);
    }

    static List<String> allGameIds(BackendServer backend) {
        List<String> ids = new ArrayList<>();
        for (JSONObject game : backend.items("games")) {
            ids.add(game.getString("game"));
        }
        return ids;
    }

    /** The game ids a request names in any of the keys given; every game when it names none. */
    static List<String> requestedGames(BackendServer backend, Map<String, String> params, String... keys) {
        List<String> games = new ArrayList<>();
        for (String key : keys) {
            for (String game : BackendServer.strings(BackendServer.param(params, key))) {
                if (!games.contains(game) && !"esportsapp".equals(game)) {
                    games.add(game);
                }
            }
        }
        return games.isEmpty() ? allGameIds(backend) : games;
    }

    static JSONObject game(BackendServer backend, String id) {
        return backend.find("games", "game", id);
    }

    static String gameName(BackendServer backend, String id) {
        JSONObject game = game(backend, id);
        return game == null ? "" : game.getString("full_name");
    }

    static String gameLogo(BackendServer backend, String id) {
        JSONObject game = game(backend, id);
        return game == null ? "" : game.getString("logo");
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
