/*
 * Part of the backend stand-in (see BackendServer): the esports accounts a user can follow
 * (state "roles": competitions role_type 1, teams 2, players 3, anchors 4) and the user's follows
 * of them (state "role_follows").
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Attentions {

    static final String COMPETITION = "1";
    static final String TEAM = "2";
    static final String PLAYER = "3";
    static final String ANCHOR = "4";

    /** params[type] of competition.getgameattentions asking for the recommended accounts of all games. */
    private static final String TYPE_ADVICE = "200";

    static void register(final BackendServer backend) {
        // the first-run guide: the recommended accounts of the chosen games (params[game], a JSON array)
        backend.register("competition.getrecommendusers", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = Games.requestedGames(backend, params, "game", "games");
                String me = backend.myId(params);
                JSONArray data = new JSONArray();
                for (JSONObject role : backend.items("roles")) {
                    if (role.getIntValue("recommend") == 1 && games.contains(role.getString("game"))) {
                        data.add(card(backend, role, me));
                    }
                }
                return data;
            }
        });
        // the accounts of one game in four groups; params[type] 0 = all groups, 1-4 one group,
        // 200 = the recommended accounts of every game; params[page] (from 0) and params[page_size]
        backend.register("competition.getgameattentions", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                String type = BackendServer.param(params, "type");
                int page = BackendServer.paramInt(params, 0, "page");
                int size = BackendServer.paramInt(params, 20, "page_size");
                String me = backend.myId(params);
                List<JSONObject> roles = new ArrayList<>();
                for (JSONObject role : backend.items("roles")) {
                    if (TYPE_ADVICE.equals(type)) {
                        if (role.getIntValue("recommend") == 1) {
                            roles.add(role);
                        }
                    } else if ((game == null || game.equals(role.getString("game")))
                            && (type == null || "0".equals(type) || type.equals(role.getString("role_type")))) {
                        roles.add(role);
                    }
                }
                // page counts from 0 here (GameEsportsFragment asks for page 0)
                return groups(backend, BackendServer.page(roles, page + 1, size), me);
            }
        });
        // everything the caller follows, in four groups
        backend.register("user.getuserattentions", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                return groups(backend, followedRoles(backend, me.getString("user_id")), me.getString("user_id"));
            }
        });
        // whether the caller follows anything on the server yet
        backend.register("user.hasfocus", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject data = new JSONObject(true);
                data.put("success", true);
                data.put("if_focus", followedRoles(backend, me.getString("user_id")).isEmpty() ? 0 : 1);
                return data;
            }
        });
        // the follows made before login (params[list], a JSON array of role user ids) join the caller's
        backend.register("user.syncuserattention", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                int added = 0;
                for (String roleId : BackendServer.strings(BackendServer.param(params, "list"))) {
                    if (backend.find("roles", "user_id", roleId) != null && follow(backend, me.getString("user_id"), roleId)) {
                        added++;
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("success", true);
                data.put("if_focus", followedRoles(backend, me.getString("user_id")).isEmpty() ? 0 : 1);
                data.put("position", added);
                return data;
            }
        });
        // follow (params[if_focus] 1) or unfollow (0) the account params[user_id]; data.role_list
        // holds the account as the app stores it
        BackendServer.Api subscribe = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String roleId = BackendServer.param(params, "user_id", "focus_id", "competition_id", "team_id", "player_id");
                JSONObject role = backend.require("roles", "user_id", roleId, "关注对象");
                String ifFocus = BackendServer.param(params, "if_focus");
                boolean following = isFollowing(backend, me.getString("user_id"), roleId);
                boolean want = ifFocus == null ? !following : "1".equals(ifFocus);
                if (want) {
                    follow(backend, me.getString("user_id"), roleId);
                } else {
                    unfollow(backend, me.getString("user_id"), roleId);
                }
                JSONObject data = new JSONObject(true);
                JSONArray roleList = new JSONArray();
                roleList.add(card(backend, role, me.getString("user_id")));
                data.put("role_list", roleList);
                data.put("success", true);
                data.put("if_focus", want ? 1 : 0);
                return data;
            }
        };
        backend.register("competition.subscribe", subscribe);
        // the same follow switch from the match list filters and the calendar
        backend.register("competition.focus", subscribe);
        // the older follow switch: params[focus_id] toggles the follow of that account
        backend.register("user.setattention", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String roleId = BackendServer.param(params, "focus_id", "user_id");
                backend.require("roles", "user_id", roleId, "关注对象");
                boolean following = isFollowing(backend, me.getString("user_id"), roleId);
                if (following) {
                    unfollow(backend, me.getString("user_id"), roleId);
                } else {
                    follow(backend, me.getString("user_id"), roleId);
                }
                JSONObject data = new JSONObject(true);
                data.put("success", true);
                data.put("if_focus", following ? 0 : 1);
                data.put("focus_id", (int) BackendServer.toLong(roleId, 0));
                data.put("position", BackendServer.paramInt(params, 0, "position"));
                return data;
            }
        });
        // whether the caller follows the account params[user_id] (or any when none is named)
        backend.register("competition.havefocus", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String me = backend.myId(params);
                String roleId = BackendServer.param(params, "user_id", "focus_id", "competition_id", "team_id");
                JSONObject data = new JSONObject(true);
                if (roleId == null) {
                    data.put("if_focus", followedRoles(backend, me).isEmpty() ? 0 : 1);
                } else {
                    data.put("if_focus", isFollowing(backend, me, roleId) ? 1 : 0);
                }
                return data;
            }
        });
    }

    /** The account as the follow lists show it (AttentionDataBean). */
    static JSONObject card(BackendServer backend, JSONObject role, String me) {
        JSONObject card = new JSONObject(true);
        card.put("user_id", role.getString("user_id"));
        card.put("user_name", role.getString("name"));
        card.put("name", role.getString("name"));
        card.put("logo", role.getString("logo"));
        card.put("game", role.getString("game"));
        card.put("game_name", Games.gameName(backend, role.getString("game")));
        card.put("game_logo", Games.gameLogo(backend, role.getString("game")));
        card.put("role_type", role.getString("role_type"));
        card.put("focus_id", role.getString("user_id"));
        card.put("is_focus", isFollowing(backend, me, role.getString("user_id")) ? 1 : 0);
        card.put("is_update", false);
        return card;
    }

    /** The four groups of AttentionBean.AttentionListBean. */
    static JSONObject groups(BackendServer backend, List<JSONObject> roles, String me) {
        JSONArray competitions = new JSONArray();
        JSONArray teams = new JSONArray();
        JSONArray players = new JSONArray();
        JSONArray anchors = new JSONArray();
        for (JSONObject role : roles) {
            String type = role.getString("role_type");
            JSONArray group = COMPETITION.equals(type) ? competitions : TEAM.equals(type) ? teams
                    : PLAYER.equals(type) ? players : anchors;
            group.add(card(backend, role, me));
        }
        JSONObject data = new JSONObject(true);
        data.put("competitions", competitions);
        data.put("teams", teams);
        data.put("players", players);
        data.put("anchor", anchors);
        return data;
    }

    static List<JSONObject> followedRoles(BackendServer backend, String userId) {
        List<JSONObject> roles = new ArrayList<>();
        for (JSONObject follow : backend.where("role_follows", "user_id", userId)) {
            JSONObject role = backend.find("roles", "user_id", follow.getString("role_id"));
            if (role != null) {
                roles.add(role);
            }
        }
        return roles;
    }

    static List<String> followedRoleIds(BackendServer backend, String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject role : followedRoles(backend, userId)) {
            ids.add(role.getString("user_id"));
        }
        return ids;
    }

    static boolean isFollowing(BackendServer backend, String userId, String roleId) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }
        for (JSONObject follow : backend.where("role_follows", "user_id", userId)) {
            if (follow.getString("role_id").equals(roleId)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the follow; false when it was there already. */
    static boolean follow(BackendServer backend, String userId, String roleId) {
        if (isFollowing(backend, userId, roleId)) {
            return false;
        }
        JSONObject follow = new JSONObject(true);
        follow.put("user_id", userId);
        follow.put("role_id", roleId);
        follow.put("time", String.valueOf(BackendServer.now()));
        backend.list("role_follows").add(follow);
        return true;
    }

    static void unfollow(BackendServer backend, String userId, String roleId) {
        for (JSONObject follow : backend.where("role_follows", "user_id", userId)) {
            if (follow.getString("role_id").equals(roleId)) {
                backend.list("role_follows").remove(follow);
            }
        }
    }

    /** How many users follow the account: its followers outside this server plus the users here. */
    static int followers(BackendServer backend, JSONObject role) {
        return role.getIntValue("fans") + backend.where("role_follows", "role_id", role.getString("user_id")).size();
    }
}
