/*
 * Part of the backend stand-in (see BackendServer): competitions, matches and their start times,
 * the match schedule lists, the calendar, reminders ("reminders"), team support ("supports"),
 * the match detail parts (text cast, results, related news) and the competition phase pages.
 * A match's state follows its start time: 0 ahead, 3 starting within 30 minutes, 1 being played
 * (50 minutes a game of its best-of), 2 over.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Matches {

    static final int PREPARE = 0;
    static final int LIVE = 1;
    static final int OVER = 2;
    static final int SOON = 3;

    /** How many match days one page of a schedule list holds. */
    private static final int DAYS_A_PAGE = 3;

    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    static void register(final BackendServer backend) {
        // the competitions of a game (schedule filter)
        backend.register("competition.complist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                JSONArray data = new JSONArray();
                for (JSONObject role : backend.items("roles")) {
                    if (Attentions.COMPETITION.equals(role.getString("role_type"))
                            && (game == null || game.equals(role.getString("game")))) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", role.getString("comp_id"));
                        item.put("comp_id", role.getString("comp_id"));
                        item.put("comp_name", role.getString("name"));
                        item.put("user_id", role.getString("user_id"));
                        // the older schedule's filter (MatchCataListBean) reads cid and short_name
                        item.put("cid", role.getString("comp_id"));
                        item.put("short_name", role.getString("short_name"));
                        data.add(item);
                    }
                }
                return data;
            }
        });
        // the teams of a game, of one competition when params[competition_id] names one
        backend.register("competition.teamlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONArray data = new JSONArray();
                for (JSONObject team : teams(backend, BackendServer.param(params, "game"), competition(backend, params))) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", team.getString("user_id"));
                    item.put("tid", team.getString("user_id"));
                    item.put("short_name", team.getString("short_name"));
                    item.put("name", team.getString("name"));
                    item.put("logo", team.getString("logo"));
                    data.add(item);
                }
                return data;
            }
        });
        // the players of a game, of one team or competition when the request names one
        backend.register("competition.playerlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                String teamId = id(BackendServer.param(params, "team_id"));
                JSONObject competition = competition(backend, params);
                List<String> teamIds = new ArrayList<>();
                for (JSONObject team : teams(backend, game, competition)) {
                    teamIds.add(team.getString("user_id"));
                }
                JSONArray data = new JSONArray();
                for (JSONObject role : backend.items("roles")) {
                    if (!Attentions.PLAYER.equals(role.getString("role_type"))
                            || (game != null && !game.equals(role.getString("game")))) {
                        continue;
                    }
                    String team = role.getString("team");
                    if ((teamId != null && !teamId.equals(team)) || (competition != null && !teamIds.contains(team))) {
                        continue;
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("id", role.getString("user_id"));
                    item.put("name", role.getString("name"));
                    item.put("logo", role.getString("logo"));
                    item.put("pid", role.getString("user_id"));
                    item.put("player_name", role.getString("name"));
                    data.add(item);
                }
                return data;
            }
        });
        // the older schedule (MatchListActivity): the pages of competition.matchlist over every
        // game (filters params[cid], params[team_id], params[player_id]), today's day marked
        // is_current, each match with its comment count and its competition's comp_id
        backend.register("competition.schedules", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject page = schedule(backend, filter(backend, params), params, backend.myId(params));
                for (Object day : page.getJSONArray("list")) {
                    JSONObject group = (JSONObject) day;
                    group.put("is_current", group.getBooleanValue("is_home"));
                    for (Object item : group.getJSONArray("match")) {
                        JSONObject match = (JSONObject) item;
                        match.put("comments", String.valueOf(Comments.count(backend, "match", match.getString("match_id"))));
                        JSONObject competition = match.getJSONObject("competitions");
                        competition.put("comp_id", competition.getString("id"));
                    }
                }
                return page;
            }
        });
        // the schedule of a game, filtered by competition, team or player, a few match days a page
        backend.register("competition.matchlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<JSONObject> matches = filter(backend, params);
                return schedule(backend, matches, params, backend.myId(params));
            }
        });
        // set (params[if_notice] 1) or cancel (0) the caller's reminder of a match
        backend.register("competition.setmatchnotice", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String matchId = BackendServer.param(params, "match_id");
                backend.require("matches", "match_id", matchId, "比赛");
                boolean on = !"0".equals(BackendServer.param(params, "if_notice"));
                setReminder(backend, me.getString("user_id"), matchId, on);
                JSONObject data = new JSONObject(true);
                data.put("success", true);
                data.put("if_notice", on ? "1" : "0");
                data.put("match_id", matchId);
                return data;
            }
        });
        // the caller's reminders, grouped by day
        backend.register("competition.mynotice", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                long after = BackendServer.paramLong(params, 0, "last_time");
                List<JSONObject> matches = new ArrayList<>();
                for (JSONObject reminder : backend.where("reminders", "user_id", me.getString("user_id"))) {
                    JSONObject match = backend.find("matches", "match_id", reminder.getString("match_id"));
                    if (match != null && start(match) > after) {
                        matches.add(match);
                    }
                }
                BackendServer.sortAsc(matches, "start");
                JSONArray groups = new JSONArray();
                for (Map.Entry<Long, List<JSONObject>> day : byDay(matches).entrySet()) {
                    JSONObject group = new JSONObject(true);
                    group.put("title", dayTitle(day.getKey()));
                    JSONArray items = new JSONArray();
                    for (JSONObject match : day.getValue()) {
                        items.add(item(backend, match, me.getString("user_id")));
                    }
                    group.put("match", items);
                    groups.add(group);
                }
                JSONObject data = new JSONObject(true);
                data.put("list", groups);
                return data;
            }
        });
        // the calendar months from params[start_time] to params[end_time]: the days with matches
        // and the days with the caller's reminders
        backend.register("competition.compcalendar", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                long from = BackendServer.paramLong(params, BackendServer.now() - 30 * 86400L, "start_time");
                long to = BackendServer.paramLong(params, BackendServer.now() + 30 * 86400L, "end_time");
                String me = backend.myId(params);
                List<JSONObject> matches = calendarMatches(backend, params);
                List<String> reminded = remindedIds(backend, me);
                JSONArray months = new JSONArray();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(from * 1000L);
                c.set(Calendar.DAY_OF_MONTH, 1);
                while (c.getTimeInMillis() / 1000L <= to) {
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    JSONArray days = new JSONArray();
                    JSONArray notice = new JSONArray();
                    for (JSONObject match : matches) {
                        long start = start(match);
                        if (start < from || start > to) {
                            continue;
                        }
                        Calendar s = Calendar.getInstance();
                        s.setTimeInMillis(start * 1000L);
                        if (s.get(Calendar.YEAR) == year && s.get(Calendar.MONTH) + 1 == month) {
                            String day = String.valueOf(s.get(Calendar.DAY_OF_MONTH));
                            if (!days.contains(day)) {
                                days.add(day);
                            }
                            if (reminded.contains(match.getString("match_id")) && !notice.contains(day)) {
                                notice.add(day);
                            }
                        }
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("year", year);
                    item.put("month", month);
                    item.put("calendars", days);
                    item.put("notice", notice);
                    months.add(item);
                    c.add(Calendar.MONTH, 1);
                }
                return months;
            }
        });
        // the matches of one calendar day (params[time], any second of that day)
        backend.register("competition.calendardetail", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                long day = BackendServer.dayStart(BackendServer.paramLong(params, BackendServer.now(), "time"));
                String me = backend.myId(params);
                List<JSONObject> matches = calendarMatches(backend, params);
                BackendServer.sortAsc(matches, "start");
                JSONArray data = new JSONArray();
                for (JSONObject match : matches) {
                    long start = start(match);
                    if (start < day || start >= day + 86400L) {
                        continue;
                    }
                    JSONObject competition = backend.find("roles", "user_id", match.getString("competition"));
                    JSONObject entry = new JSONObject(true);
                    entry.put("id", match.getString("match_id"));
                    entry.put("title", competition == null ? "" : competition.getString("name"));
                    JSONObject item = item(backend, match, me);
                    item.put("status", String.valueOf(status(match)));
                    item.put("is_focus", competition != null
                            && Attentions.isFollowing(backend, me, competition.getString("user_id")) ? 1 : 0);
                    entry.put("match", item);
                    data.add(entry);
                }
                return data;
            }
        });
        // the match detail: state, teams and scores
        backend.register("competition.match", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject match = backend.require("matches", "match_id", BackendServer.param(params, "match_id", "id"), "比赛");
                JSONObject data = item(backend, match, backend.myId(params));
                data.put("date", BackendServer.format(start(match), "MM-dd "));
                data.put("item_id", match.getString("match_id"));
                data.put("topic_id", match.getString("match_id"));
                data.put("video_url", videos(backend, match));
                data.put("phase", match.getString("phase"));
                data.put("bo", match.getString("bo"));
                data.put("live_url", match.getString("live_url"));
                data.put("comment_count", String.valueOf(Comments.count(backend, "match", match.getString("match_id"))));
                return data;
            }
        });
        // the text cast of a match: the caster and the live address
        backend.register("competition.liveinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject match = backend.require("matches", "match_id", BackendServer.param(params, "match_id"), "比赛");
                JSONObject caster = match.getJSONObject("caster");
                if (caster == null) {
                    // nobody casts this match in text
                    return null;
                }
                JSONObject data = new JSONObject(true);
                data.put("nickname", caster.getString("nickname"));
                data.put("avatar_url", caster.getString("avatar_url"));
                data.put("live_url", status(match) == LIVE && match.getString("live_url") != null ? match.getString("live_url") : "");
                return data;
            }
        });
        // the games played so far: the winner and each team's figures
        backend.register("competition.matchresult", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject match = backend.require("matches", "match_id", BackendServer.param(params, "match_id"), "比赛");
                return results(backend, match);
            }
        });
        // the news about a match
        backend.register("competition.matchnews", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String matchId = BackendServer.param(params, "match_id");
                JSONArray data = new JSONArray();
                for (JSONObject topic : News.newsItems(backend)) {
                    if (matchId != null && matchId.equals(topic.getString("match_id"))) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", topic.getString("id"));
                        item.put("title", topic.getString("title"));
                        data.add(item);
                    }
                }
                return data;
            }
        });
        // the team the caller supports in a match (null when neither) and its supporters
        backend.register("competition.getmatchteam", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject match = backend.require("matches", "match_id", BackendServer.param(params, "match_id"), "比赛");
                String me = backend.myId(params);
                for (JSONObject support : backend.where("supports", "match_id", match.getString("match_id"))) {
                    if (support.getString("user_id").equals(me)) {
                        JSONObject team = backend.find("roles", "user_id", support.getString("team_id"));
                        JSONObject data = new JSONObject(true);
                        data.put("id", support.getString("team_id"));
                        data.put("name", team == null ? "" : team.getString("short_name"));
                        data.put("count", supporters(backend, match, support.getString("team_id")));
                        return data;
                    }
                }
                return null;
            }
        });
        // the caller supports one team of a match (once a match)
        backend.register("competition.supportmatchteam", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject match = backend.require("matches", "match_id", BackendServer.param(params, "match_id"), "比赛");
                String teamId = BackendServer.param(params, "team_id");
                if (!BackendServer.contains(match.getJSONArray("teams"), teamId)) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该战队不在这场比赛中");
                }
                for (JSONObject support : backend.where("supports", "match_id", match.getString("match_id"))) {
                    if (support.getString("user_id").equals(me.getString("user_id"))) {
                        throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "你已经支持过了");
                    }
                }
                JSONObject support = new JSONObject(true);
                support.put("user_id", me.getString("user_id"));
                support.put("match_id", match.getString("match_id"));
                support.put("team_id", teamId);
                backend.list("supports").add(support);
                JSONObject team = backend.find("roles", "user_id", teamId);
                JSONObject data = new JSONObject(true);
                data.put("id", teamId);
                data.put("name", team == null ? "" : team.getString("short_name"));
                data.put("count", supporters(backend, match, teamId));
                return data;
            }
        });
        // the phases of a competition (its schedule page)
        backend.register("competition.compschedule", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject competition = backend.require("roles", "user_id", BackendServer.param(params, "user_id"), "赛事");
                JSONArray data = new JSONArray();
                for (Map.Entry<String, List<JSONObject>> phase : phases(backend, competition).entrySet()) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", phaseId(competition, phase.getKey(), backend));
                    item.put("name", phase.getKey());
                    item.put("status", phaseStatus(phase.getValue()));
                    data.add(item);
                }
                return data;
            }
        });
        // a phase page (web content): its standings and its match days; a day's link asks
        // competition.phasematchlist for that day (params[group_id])
        backend.register("competition.getcompschedulecontent", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject competition = competition(backend, params);
                if (competition == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "赛事不存在");
                }
                String phaseName = phaseName(backend, competition, BackendServer.param(params, "phase_id"));
                List<JSONObject> matches = phases(backend, competition).get(phaseName);
                if (matches == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "赛程不存在");
                }
                return phasePage(backend, competition, phaseName, matches);
            }
        });
        // the matches of a phase, of one day of it when params[group_id] names one (yyyyMMdd)
        backend.register("competition.phasematchlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject competition = competition(backend, params);
                if (competition == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "赛事不存在");
                }
                String phaseName = phaseName(backend, competition, BackendServer.param(params, "phase_id"));
                List<JSONObject> matches = phases(backend, competition).get(phaseName);
                List<JSONObject> chosen = new ArrayList<>();
                String group = BackendServer.param(params, "group_id");
                if (matches != null) {
                    for (JSONObject match : matches) {
                        if (group == null || group.equals(BackendServer.format(start(match), "yyyyMMdd"))) {
                            chosen.add(match);
                        }
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("direction", "new");
                data.put("list", groups(backend, chosen, backend.myId(params), false));
                return data;
            }
        });
    }

    // ------------------------------------------------------------------ state of a match

    static long start(JSONObject match) {
        return BackendServer.toLong(match.getString("start"), 0);
    }

    static int status(JSONObject match) {
        long now = BackendServer.now();
        long start = start(match);
        long end = start + Math.max(1, BackendServer.toLong(match.getString("bo"), 1)) * 50L * 60L;
        if (now < start - 30L * 60L) {
            return PREPARE;
        } else if (now < start) {
            return SOON;
        } else if (now < end) {
            return LIVE;
        }
        return OVER;
    }

    /** The scores shown: none before the start. */
    static int score(JSONObject match, int side) {
        int status = status(match);
        if (status != LIVE && status != OVER) {
            return 0;
        }
        JSONArray scores = match.getJSONArray("scores");
        return scores == null || scores.size() <= side ? 0 : scores.getIntValue(side);
    }

    static JSONArray teamsOf(BackendServer backend, JSONObject match) {
        JSONArray teams = new JSONArray();
        JSONArray ids = match.getJSONArray("teams");
        for (int i = 0; i < ids.size(); i++) {
            JSONObject role = backend.find("roles", "user_id", ids.getString(i));
            JSONObject team = new JSONObject(true);
            team.put("id", ids.getString(i));
            team.put("user_id", ids.getString(i));
            team.put("name", role == null ? "" : role.getString("short_name"));
            team.put("logo", role == null ? "" : role.getString("logo"));
            team.put("score", score(match, i));
            team.put("support", supporters(backend, match, ids.getString(i)));
            teams.add(team);
        }
        return teams;
    }

    /** A match as the schedule lists show it (the Matchbean, HomeMatch and notice beans). */
    static JSONObject item(BackendServer backend, JSONObject match, String me) {
        JSONObject competition = backend.find("roles", "user_id", match.getString("competition"));
        JSONObject comp = new JSONObject(true);
        comp.put("id", competition == null ? "" : competition.getString("comp_id"));
        comp.put("user_id", match.getString("competition"));
        comp.put("name", competition == null ? "" : competition.getString("name"));
        comp.put("game", match.getString("game"));
        comp.put("game_logo", Games.gameLogo(backend, match.getString("game")));
        comp.put("phase", match.getString("phase"));
        comp.put("bo", match.getString("bo"));
        JSONObject item = new JSONObject(true);
        item.put("id", match.getString("match_id"));
        item.put("match_id", match.getString("match_id"));
        item.put("game", match.getString("game"));
        item.put("game_logo", Games.gameLogo(backend, match.getString("game")));
        item.put("status", status(match));
        item.put("is_notice", remindedIds(backend, me).contains(match.getString("match_id")) ? 1 : 0);
        item.put("time", BackendServer.format(start(match), "HH:mm"));
        item.put("timestamp", match.getString("start"));
        item.put("teams", teamsOf(backend, match));
        item.put("competitions", comp);
        return item;
    }

    static int supporters(BackendServer backend, JSONObject match, String teamId) {
        JSONObject base = match.getJSONObject("support");
        int count = base == null ? 0 : base.getIntValue(teamId);
        for (JSONObject support : backend.where("supports", "match_id", match.getString("match_id"))) {
            if (support.getString("team_id").equals(teamId)) {
                count++;
            }
        }
        return count;
    }

    static List<String> remindedIds(BackendServer backend, String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject reminder : backend.where("reminders", "user_id", userId)) {
            ids.add(reminder.getString("match_id"));
        }
        return ids;
    }

    static void setReminder(BackendServer backend, String userId, String matchId, boolean on) {
        JSONObject existing = null;
        for (JSONObject reminder : backend.where("reminders", "user_id", userId)) {
            if (reminder.getString("match_id").equals(matchId)) {
                existing = reminder;
            }
        }
        if (on && existing == null) {
            JSONObject reminder = new JSONObject(true);
            reminder.put("user_id", userId);
            reminder.put("match_id", matchId);
            reminder.put("time", String.valueOf(BackendServer.now()));
            backend.list("reminders").add(reminder);
        } else if (!on && existing != null) {
            backend.list("reminders").remove(existing);
        }
    }

    /** The games played so far, one entry a game: winner (0 or 1) and each team's figures. */
    static JSONArray results(BackendServer backend, JSONObject match) {
        JSONArray data = new JSONArray();
        int played = score(match, 0) + score(match, 1);
        JSONArray details = match.getJSONArray("results");
        JSONArray teamIds = match.getJSONArray("teams");
        for (int g = 0; g < played; g++) {
            JSONObject detail = details != null && g < details.size() ? details.getJSONObject(g) : null;
            JSONObject game = new JSONObject(true);
            game.put("id", match.getString("match_id") + "-" + (g + 1));
            // without recorded games, the first side's wins come first
            game.put("winner", detail != null ? detail.getIntValue("winner") : (g < score(match, 0) ? 0 : 1));
            game.put("article_id", detail == null ? "" : detail.getString("article_id"));
            JSONArray teams = new JSONArray();
            for (int side = 0; side < teamIds.size(); side++) {
                JSONObject role = backend.find("roles", "user_id", teamIds.getString(side));
                JSONObject team = new JSONObject(true);
                team.put("id", teamIds.getString(side));
                team.put("name", role == null ? "" : role.getString("name"));
                team.put("short_name", role == null ? "" : role.getString("short_name"));
                JSONArray heroes = new JSONArray();
                for (int h = 1; h <= 5; h++) {
                    heroes.add("${server}static/hero_" + match.getString("game") + "_" + ((g * 7 + side * 5 + h) % 20 + 1) + ".png");
                }
                team.put("hero_urls", heroes);
                JSONArray items = new JSONArray();
                JSONArray stats = detail == null ? null : detail.getJSONArray("stats");
                if (stats != null && side < stats.size()) {
                    for (Map.Entry<String, Object> stat : stats.getJSONObject(side).entrySet()) {
                        JSONObject entry = new JSONObject(true);
                        entry.put("id", stat.getKey());
                        entry.put("icon", "${server}static/stat_" + stat.getKey() + ".png");
                        entry.put("value", String.valueOf(stat.getValue()));
                        items.add(entry);
                    }
                }
                team.put("items", items);
                teams.add(team);
            }
            game.put("teams", teams);
            data.add(game);
        }
        return data;
    }

    /** The videos of a match page: its live stream while it is played, then the replays of its news. */
    static JSONArray videos(BackendServer backend, JSONObject match) {
        JSONArray videos = new JSONArray();
        JSONArray teams = teamsOf(backend, match);
        String versus = teams.getJSONObject(0).getString("name") + " VS " + teams.getJSONObject(1).getString("name");
        if (status(match) == LIVE && match.getString("live_url") != null) {
            JSONObject live = new JSONObject(true);
            live.put("cover_url", "${server}static/live_" + match.getString("match_id") + ".png");
            live.put("tab_name", "直播");
            live.put("video_title", versus);
            live.put("source_url", match.getString("live_url"));
            videos.add(live);
        }
        for (JSONObject topic : News.newsItems(backend)) {
            JSONArray topicVideos = topic.getJSONArray("videos");
            if (match.getString("match_id").equals(topic.getString("match_id")) && topicVideos != null) {
                for (int i = 0; i < topicVideos.size(); i++) {
                    JSONObject replay = new JSONObject(true);
                    replay.put("cover_url", topic.getString("cover_url"));
                    replay.put("tab_name", "回放");
                    replay.put("video_title", topicVideos.getJSONObject(i).getString("title"));
                    replay.put("source_url", topicVideos.getJSONObject(i).getString("source_url"));
                    videos.add(replay);
                }
            }
        }
        return videos;
    }

    // ------------------------------------------------------------------ lists

    /** params[competition_id] as a competition role (by comp_id or by its user id); null for none. */
    static JSONObject competition(BackendServer backend, Map<String, String> params) {
        String id = id(BackendServer.param(params, "competition_id", "cid"));
        if (id == null) {
            return null;
        }
        for (JSONObject role : backend.items("roles")) {
            if (Attentions.COMPETITION.equals(role.getString("role_type"))
                    && (id.equals(role.getString("comp_id")) || id.equals(role.getString("user_id")))) {
                return role;
            }
        }
        return null;
    }

    /** A filter id; "0" and empty mean no filter. */
    static String id(String value) {
        return value == null || value.isEmpty() || "0".equals(value) ? null : value;
    }

    static List<JSONObject> teams(BackendServer backend, String game, JSONObject competition) {
        List<JSONObject> teams = new ArrayList<>();
        for (JSONObject role : backend.items("roles")) {
            if (!Attentions.TEAM.equals(role.getString("role_type"))
                    || (game != null && !game.equals(role.getString("game")))) {
                continue;
            }
            if (competition != null && !BackendServer.contains(role.getJSONArray("competitions"), competition.getString("comp_id"))) {
                continue;
            }
            teams.add(role);
        }
        return teams;
    }

    /** Whether the match involves the account: its competition, one of its teams, or a player's team. */
    static boolean involves(BackendServer backend, JSONObject match, String roleId) {
        if (roleId == null) {
            return false;
        }
        if (roleId.equals(match.getString("competition")) || BackendServer.contains(match.getJSONArray("teams"), roleId)) {
            return true;
        }
        JSONObject role = backend.find("roles", "user_id", roleId);
        return role != null && Attentions.PLAYER.equals(role.getString("role_type"))
                && BackendServer.contains(match.getJSONArray("teams"), role.getString("team"));
    }

    /** The matches of the schedule filters: game, competition, team and player. */
    static List<JSONObject> filter(BackendServer backend, Map<String, String> params) {
        String game = id(BackendServer.param(params, "game"));
        JSONObject competition = competition(backend, params);
        String team = id(BackendServer.param(params, "team_id"));
        String player = id(BackendServer.param(params, "player_id"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject match : backend.items("matches")) {
            if (game != null && !game.equals(match.getString("game"))) {
                continue;
            }
            if (competition != null && !competition.getString("user_id").equals(match.getString("competition"))) {
                continue;
            }
            if (team != null && !BackendServer.contains(match.getJSONArray("teams"), team)) {
                continue;
            }
            if (player != null && !involves(backend, match, player)) {
                continue;
            }
            found.add(match);
        }
        BackendServer.sortAsc(found, "start");
        return found;
    }

    /** The matches of the calendar: the games asked for, and the followed accounts (params[user_list]) when any. */
    static List<JSONObject> calendarMatches(BackendServer backend, Map<String, String> params) {
        List<String> games = Games.requestedGames(backend, params, "games", "game");
        List<String> accounts = BackendServer.strings(BackendServer.param(params, "user_list"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject match : backend.items("matches")) {
            if (!games.contains(match.getString("game"))) {
                continue;
            }
            boolean followed = accounts.isEmpty();
            for (String account : accounts) {
                followed = followed || involves(backend, match, account);
            }
            if (followed) {
                found.add(match);
            }
        }
        return found;
    }

    /**
     * A schedule page: last_time "0" gives the match days around today (today's group always,
     * is_home); direction "old" the match days before last_time's day, "new" those after it.
     */
    static JSONObject schedule(BackendServer backend, List<JSONObject> matches, Map<String, String> params, String me) {
        String direction = BackendServer.param(params, "direction");
        long lastTime = BackendServer.paramLong(params, 0, "last_time");
        long today = BackendServer.dayStart(BackendServer.now());
        Map<Long, List<JSONObject>> days = byDay(matches);
        List<Long> keys = new ArrayList<>(days.keySet());
        List<Long> chosen = new ArrayList<>();
        boolean home = false;
        if (lastTime <= 0) {
            List<Long> before = new ArrayList<>();
            for (Long day : keys) {
                if (day < today) {
                    before.add(day);
                } else if (day > today && chosen.size() < DAYS_A_PAGE) {
                    chosen.add(day);
                }
            }
            chosen.addAll(before.subList(Math.max(0, before.size() - DAYS_A_PAGE), before.size()));
            chosen.add(today);
            home = true;
        } else if ("old".equals(direction)) {
            long limit = BackendServer.dayStart(lastTime);
            List<Long> before = new ArrayList<>();
            for (Long day : keys) {
                if (day < limit) {
                    before.add(day);
                }
            }
            chosen.addAll(before.subList(Math.max(0, before.size() - DAYS_A_PAGE), before.size()));
        } else {
            long limit = BackendServer.dayStart(lastTime);
            for (Long day : keys) {
                if (day > limit && chosen.size() < DAYS_A_PAGE) {
                    chosen.add(day);
                }
            }
        }
        java.util.Collections.sort(chosen);
        JSONArray list = new JSONArray();
        for (Long day : chosen) {
            List<JSONObject> dayMatches = days.get(day);
            list.add(group(backend, day, dayMatches == null ? new ArrayList<JSONObject>() : dayMatches, me, home && day == today));
        }
        JSONObject data = new JSONObject(true);
        data.put("direction", direction == null ? "new" : direction);
        data.put("list", list);
        return data;
    }

    /** The matches grouped by day; withToday adds an empty group for today when it has none. */
    static JSONArray groups(BackendServer backend, List<JSONObject> matches, String me, boolean withToday) {
        long today = BackendServer.dayStart(BackendServer.now());
        Map<Long, List<JSONObject>> days = byDay(matches);
        if (withToday && !days.containsKey(today)) {
            days.put(today, new ArrayList<JSONObject>());
        }
        List<Long> keys = new ArrayList<>(days.keySet());
        java.util.Collections.sort(keys);
        JSONArray list = new JSONArray();
        for (Long day : keys) {
            list.add(group(backend, day, days.get(day), me, day == today));
        }
        return list;
    }

    private static JSONObject group(BackendServer backend, long day, List<JSONObject> matches, String me, boolean home) {
        JSONObject group = new JSONObject(true);
        group.put("id", BackendServer.format(day, "yyyyMMdd"));
        group.put("title", dayTitle(day));
        group.put("is_home", home);
        JSONArray items = new JSONArray();
        for (JSONObject match : matches) {
            items.add(item(backend, match, me));
        }
        group.put("match", items);
        return group;
    }

    static Map<Long, List<JSONObject>> byDay(List<JSONObject> matches) {
        List<JSONObject> sorted = new ArrayList<>(matches);
        BackendServer.sortAsc(sorted, "start");
        Map<Long, List<JSONObject>> days = new LinkedHashMap<>();
        for (JSONObject match : sorted) {
            long day = BackendServer.dayStart(start(match));
            List<JSONObject> list = days.get(day);
            if (list == null) {
                list = new ArrayList<>();
                days.put(day, list);
            }
            list.add(match);
        }
        return days;
    }

    static String dayTitle(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000L);
        String title = BackendServer.format(day, "MM月dd日") + " " + WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
        return day == BackendServer.dayStart(BackendServer.now()) ? title + " 今天" : title;
    }

    // ------------------------------------------------------------------ phases

    /** The phases of a competition in the order they start, each with its matches. */
    static Map<String, List<JSONObject>> phases(BackendServer backend, JSONObject competition) {
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject match : backend.items("matches")) {
            if (competition.getString("user_id").equals(match.getString("competition"))) {
                matches.add(match);
            }
        }
        BackendServer.sortAsc(matches, "start");
        Map<String, List<JSONObject>> phases = new LinkedHashMap<>();
        for (JSONObject match : matches) {
            List<JSONObject> list = phases.get(match.getString("phase"));
            if (list == null) {
                list = new ArrayList<>();
                phases.put(match.getString("phase"), list);
            }
            list.add(match);
        }
        return phases;
    }

    /** A phase's id: the competition's comp_id and the phase's place in its order, e.g. "1-2". */
    static String phaseId(JSONObject competition, String phaseName, BackendServer backend) {
        int index = new ArrayList<>(phases(backend, competition).keySet()).indexOf(phaseName);
        return competition.getString("comp_id") + "-" + (index + 1);
    }

    static String phaseName(BackendServer backend, JSONObject competition, String phaseId) {
        List<String> names = new ArrayList<>(phases(backend, competition).keySet());
        if (phaseId != null) {
            for (String name : names) {
                if (phaseId.equals(phaseId(competition, name, backend)) || phaseId.equals(name)) {
                    return name;
                }
            }
        }
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }

    /** 0 not started, 1 under way, 2 over. */
    static int phaseStatus(List<JSONObject> matches) {
        boolean anyStarted = false;
        boolean allOver = true;
        for (JSONObject match : matches) {
            int status = status(match);
            anyStarted = anyStarted || status == LIVE || status == OVER;
            allOver = allOver && status == OVER;
        }
        return allOver ? 2 : anyStarted ? 1 : 0;
    }

    /** The phase page: a standings table from the finished matches and one link a match day. */
    static String phasePage(BackendServer backend, JSONObject competition, String phaseName, List<JSONObject> matches) {
        Map<String, int[]> standings = new LinkedHashMap<>();
        for (JSONObject match : matches) {
            JSONArray teams = match.getJSONArray("teams");
            for (int side = 0; side < teams.size(); side++) {
                if (!standings.containsKey(teams.getString(side))) {
                    standings.put(teams.getString(side), new int[2]);
                }
            }
            if (status(match) == OVER) {
                int winner = score(match, 0) >= score(match, 1) ? 0 : 1;
                standings.get(teams.getString(winner))[0]++;
                standings.get(teams.getString(1 - winner))[1]++;
            }
        }
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<script>function openGroup(id){if(window.androidInterface)")
                .append("{androidInterface.callNative('gotoNextCompetitionGroup',JSON.stringify({dataId:id}));}}</script></head><body>")
                .append("<h3>").append(competition.getString("name")).append(" · ").append(phaseName).append("</h3>")
                .append("<table><tr><th>战队</th><th>胜</th><th>负</th></tr>");
        for (Map.Entry<String, int[]> row : standings.entrySet()) {
            JSONObject team = backend.find("roles", "user_id", row.getKey());
            html.append("<tr><td>").append(team == null ? row.getKey() : team.getString("short_name"))
                    .append("</td><td>").append(row.getValue()[0]).append("</td><td>").append(row.getValue()[1]).append("</td></tr>");
        }
        html.append("</table><ul>");
        for (Long day : byDay(matches).keySet()) {
            String id = BackendServer.format(day, "yyyyMMdd");
            html.append("<li><a href=\"javascript:openGroup('").append(id).append("')\">")
                    .append(dayTitle(day)).append("</a></li>");
        }
        html.append("</ul></body></html>");
        return html.toString();
    }
}
