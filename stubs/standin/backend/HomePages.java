/*
 * Part of the backend stand-in (see BackendServer): the home pages of the esports accounts
 * (competitions, teams, players, anchors): header, description, phases, matches, teams, players,
 * news and videos, all taken from the accounts ("roles"), matches and topics of the state.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HomePages {

    /** Page size of the home page news and video lists. */
    private static final int PAGE = 10;

    static void register(final BackendServer backend) {
        // the page header: name, logo, followers, the caller's follow, the tabs
        backend.register("competition.userhome", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject role = role(backend, params);
                String me = backend.myId(params);
                JSONObject data = new JSONObject(true);
                data.put("id", role.getString("user_id"));
                data.put("user_id", role.getString("user_id"));
                data.put("name", role.getString("name"));
                data.put("logo", role.getString("logo"));
                data.put("short_desc", role.getString("desc"));
                data.put("role_type", role.getIntValue("role_type"));
                data.put("role_id", role.containsKey("comp_id") ? role.getString("comp_id") : role.getString("user_id"));
                data.put("role_game", role.getString("game"));
                data.put("focus", Attentions.followers(backend, role));
                data.put("is_focus", Attentions.isFollowing(backend, me, role.getString("user_id")) ? "1" : "0");
                data.put("super_game", role.getString("game"));
                data.put("super_subid", role.getString("super_subid") == null ? "" : role.getString("super_subid"));
                data.put("tabs", role.getJSONArray("tabs") == null ? new JSONArray() : role.getJSONArray("tabs"));
                JSONArray games = new JSONArray();
                JSONObject game = new JSONObject(true);
                game.put("game", role.getString("game"));
                game.put("game_name", Games.gameName(backend, role.getString("game")));
                game.put("game_logo", Games.gameLogo(backend, role.getString("game")));
                games.add(game);
                data.put("games", games);
                return data;
            }
        });
        // the description tab
        backend.register("competition.userdesc", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject role = role(backend, params);
                JSONObject data = new JSONObject(true);
                data.put("id", role.getString("user_id"));
                StringBuilder desc = new StringBuilder(role.getString("desc"));
                if (Attentions.PLAYER.equals(role.getString("role_type"))) {
                    JSONObject team = backend.find("roles", "user_id", role.getString("team"));
                    if (team != null) {
                        desc.append("\n所属战队：").append(team.getString("name"));
                    }
                }
                desc.append("\n关注人数：").append(Attentions.followers(backend, role));
                data.put("desc", desc.toString());
                return data;
            }
        });
        // the matches of the account, a few match days a page (direction, last_time)
        backend.register("competition.homematchlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject role = role(backend, params);
                List<JSONObject> matches = new ArrayList<>();
                for (JSONObject match : backend.items("matches")) {
                    if (Matches.involves(backend, match, role.getString("user_id"))) {
                        matches.add(match);
                    }
                }
                JSONObject schedule = Matches.schedule(backend, matches, params, backend.myId(params));
                JSONObject data = new JSONObject(true);
                data.put("list", schedule.getJSONArray("list"));
                data.put("direction", schedule.getString("direction"));
                return data;
            }
        });
        // the teams of a competition
        backend.register("competition.hometeamlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject role = role(backend, params);
                JSONArray data = new JSONArray();
                for (JSONObject team : Matches.teams(backend, role.getString("game"),
                        Attentions.COMPETITION.equals(role.getString("role_type")) ? role : null)) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", team.getString("user_id"));
                    item.put("user_id", team.getString("user_id"));
                    item.put("short_name", team.getString("short_name"));
                    item.put("logo_url", team.getString("logo"));
                    data.add(item);
                }
                return data;
            }
        });
        // the players of a team
        backend.register("competition.homeplayerlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject role = role(backend, params);
                JSONArray data = new JSONArray();
                for (JSONObject player : backend.items("roles")) {
                    if (Attentions.PLAYER.equals(player.getString("role_type"))
                            && role.getString("user_id").equals(player.getString("team"))) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", player.getString("user_id"));
                        item.put("user_id", player.getString("user_id"));
                        item.put("name", player.getString("name"));
                        item.put("logo", player.getString("logo"));
                        data.add(item);
                    }
                }
                return data;
            }
        });
        // the news about the account, newest first, after params[last_id]
        backend.register("competition.usernews", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject role = role(backend, params);
                List<JSONObject> related = new ArrayList<>();
                for (JSONObject topic : News.newsItems(backend)) {
                    if (about(backend, topic, role)) {
                        related.add(topic);
                    }
                }
                BackendServer.sortDesc(related, "id");
                JSONArray data = new JSONArray();
                for (JSONObject topic : BackendServer.pageAfter(related, "id", BackendServer.param(params, "last_id"), PAGE)) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", topic.getString("id"));
                    item.put("game", topic.getString("game"));
                    item.put("title", topic.getString("title"));
                    item.put("subtitle", topic.getString("desc"));
                    item.put("logo", topic.getString("cover_url"));
                    item.put("publish_time", topic.getString("publish_time"));
                    item.put("comments", String.valueOf(Comments.count(backend, "topic", topic.getString("id"))));
                    item.put("has_video", topic.getString("has_video"));
                    data.add(item);
                }
                return data;
            }
        });
        // the videos of a video subject (the account's video tab): params[subId], params[lastId]
        backend.register("competition.supersubjectlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                String subId = BackendServer.param(params, "subId", "sub_id");
                List<JSONObject> videos = new ArrayList<>();
                for (JSONObject topic : News.newsItems(backend)) {
                    if ("1".equals(topic.getString("has_video")) && (subId == null || subId.equals(topic.getString("sub_id")))
                            && (game == null || game.equals(topic.getString("game")))) {
                        videos.add(topic);
                    }
                }
                BackendServer.sortDesc(videos, "id");
                JSONArray data = new JSONArray();
                for (JSONObject topic : BackendServer.pageAfter(videos, "id", BackendServer.param(params, "lastId", "last_id"), PAGE)) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", topic.getString("id"));
                    item.put("game", topic.getString("game"));
                    item.put("title", topic.getString("title"));
                    item.put("content", topic.getString("desc"));
                    item.put("publish_time", topic.getString("publish_time"));
                    item.put("comment_count", String.valueOf(Comments.count(backend, "topic", topic.getString("id"))));
                    JSONArray images = new JSONArray();
                    JSONObject image = new JSONObject(true);
                    image.put("id", topic.getString("id"));
                    image.put("image_url", topic.getString("cover_url"));
                    images.add(image);
                    item.put("videos", images);
                    data.add(item);
                }
                return data;
            }
        });
    }

    static JSONObject role(BackendServer backend, Map<String, String> params) throws BackendServer.Refusal {
        return backend.require("roles", "user_id", BackendServer.param(params, "user_id", "userId"), "主页");
    }

    /** Whether a news item is about the account: its match involves it, or it names the account. */
    static boolean about(BackendServer backend, JSONObject topic, JSONObject role) {
        String roleId = role.getString("user_id");
        if (BackendServer.contains(topic.getJSONArray("players"), roleId)) {
            return true;
        }
        JSONObject match = backend.find("matches", "match_id", topic.getString("match_id"));
        if (match != null && Matches.involves(backend, match, roleId)) {
            return true;
        }
        // a player's news: the news naming the player; an anchor's: the videos of the anchor's subject
        return Attentions.ANCHOR.equals(role.getString("role_type")) && role.getString("super_subid") != null
                && role.getString("super_subid").equals(topic.getString("sub_id"));
    }
}
