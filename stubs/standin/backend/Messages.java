/*
 * Part of the backend stand-in (see BackendServer): the message center: the reply messages
 * ("notification": comments on the caller's posts and replies to the caller's comments, taken
 * from "comments"), the assistant announcements ("announcements") and the match notices (the
 * caller's reminded matches that have started); the read and delete marks ("read_marks"); and
 * the IM directory: friends (users who follow each other), blacklist, IM ids and signatures.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Messages {

    static final String NOTIFICATION = "notification";
    static final String ANNOUNCEMENT = "announcement";
    static final String MATCH_NOTICE = "match_notice";

    private static final int PAGE = 20;

    static void register(final BackendServer backend) {
        // the three message groups with their newest message and unread counts; a guest's read
        // and delete marks of the announcements come as params[max_read_announcement_id] and
        // params[max_delete_announcement_id]
        BackendServer.Api groupList = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject me = backend.me(params);
                JSONArray groups = new JSONArray();
                if (me != null) {
                    groups.add(group(backend, NOTIFICATION, "话题消息", tips(backend, me.getString("user_id")), me.getString("user_id"), params));
                }
                groups.add(group(backend, ANNOUNCEMENT, "小助手", announcements(backend, me, params), me == null ? null : me.getString("user_id"), params));
                if (me != null) {
                    groups.add(group(backend, MATCH_NOTICE, "赛事提醒", notices(backend, me.getString("user_id")), me.getString("user_id"), params));
                }
                return BackendServer.listReply(groups, PAGE);
            }
        };
        backend.register("messagegroup.list", groupList);
        // the session tab's server rows (MessageDao.getSessionList): the same message groups
        backend.register("competition.mymessage", groupList);
        // the caller's reply messages, newest first, after params[last_id]; reading marks them read
        backend.register("competition.commentmessage", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                List<JSONObject> tips = tips(backend, me.getString("user_id"));
                markRead(backend, me.getString("user_id"), NOTIFICATION, tips);
                return BackendServer.listReply(BackendServer.pageAfter(tips, "id", BackendServer.param(params, "last_id"), PAGE), PAGE);
            }
        });
        // the announcements, shown oldest first: a page of those before params[last_id]
        backend.register("competition.commonmessage", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject me = backend.me(params);
                List<JSONObject> all = announcements(backend, me, params);
                if (me != null) {
                    markRead(backend, me.getString("user_id"), ANNOUNCEMENT, all);
                }
                long before = BackendServer.paramLong(params, 0, "last_id");
                List<JSONObject> older = new ArrayList<>();
                for (JSONObject message : all) {
                    if (before <= 0 || BackendServer.toLong(message.getString("id"), 0) < before) {
                        older.add(message);
                    }
                }
                // all is newest first: the page is the newest of the older ones, shown oldest first
                List<JSONObject> page = new ArrayList<>(older.subList(0, Math.min(PAGE, older.size())));
                Collections.reverse(page);
                return BackendServer.listReply(page, PAGE);
            }
        });
        // the match notices: the caller's reminded matches that have started, newest first
        BackendServer.Api notices = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                List<JSONObject> all = notices(backend, me.getString("user_id"));
                markRead(backend, me.getString("user_id"), MATCH_NOTICE, all);
                return BackendServer.listReply(BackendServer.pageAfter(all, "id", BackendServer.param(params, "last_id"), PAGE), PAGE);
            }
        };
        backend.register("competition.noticemessage", notices);
        // deletes the messages of a group up to params[max_id]
        backend.register("notification.truncate", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                mark(backend, me.getString("user_id"), NOTIFICATION).put("deleted_id", BackendServer.param(params, "max_id"));
                return true;
            }
        });
        // a guest's delete mark is kept on the device and comes back as params[max_delete_id]
        backend.register("announcement.truncate", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.me(params);
                if (me != null) {
                    mark(backend, me.getString("user_id"), ANNOUNCEMENT).put("deleted_id", BackendServer.param(params, "max_id"));
                }
                return true;
            }
        });
        // marks every group read
        backend.register("messagegroup.ignore", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String userId = me.getString("user_id");
                markRead(backend, userId, NOTIFICATION, tips(backend, userId));
                markRead(backend, userId, ANNOUNCEMENT, announcements(backend, me, params));
                markRead(backend, userId, MATCH_NOTICE, notices(backend, userId));
                return true;
            }
        });
        // ---------------------------------------------------------------- IM directory
        // friends (users who follow each other); params[version] is the list version the app
        // holds, is_update tells whether the list changed since
        backend.register("im.getfriendslist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                return directory(friends(backend, me.getString("user_id")), params);
            }
        });
        backend.register("im.getblacklist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                List<JSONObject> blocked = new ArrayList<>();
                for (JSONObject entry : backend.where("blacklist", "user_id", me.getString("user_id"))) {
                    JSONObject user = backend.find("users", "user_id", entry.getString("to_user_id"));
                    if (user != null) {
                        blocked.add(user);
                    }
                }
                return directory(blocked, params);
            }
        });
        // the caller's IM identity and a login signature for the IM service
        backend.register("im.getimsig", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject data = new JSONObject(true);
                data.put("id", me.getString("user_id"));
                data.put("im_id", me.getString("im_id"));
                data.put("sig", BackendServer.md5(me.getString("im_id") + ":" + me.getString("token")));
                return data;
            }
        });
        // the IM id of params[user_id] (the caller when none), made on first use
        backend.register("im.imregister", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String userId = BackendServer.param(params, "user_id");
                JSONObject user = userId == null ? backend.requireMe(params) : backend.require("users", "user_id", userId, "用户");
                if (user.getString("im_id") == null) {
                    user.put("im_id", user.getString("user_id"));
                }
                JSONObject data = new JSONObject(true);
                data.put("id", user.getString("user_id"));
                data.put("im_id", user.getString("im_id"));
                return data;
            }
        });
        // profiles of IM ids or user ids (params[im_ids] / params[user_ids], JSON arrays or lists)
        backend.register("im.getuserinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> ids = BackendServer.strings(BackendServer.param(params, "im_ids", "user_ids", "ids", "im_id", "user_id"));
                JSONArray data = new JSONArray();
                for (String id : ids) {
                    JSONObject user = backend.find("users", "im_id", id);
                    if (user == null) {
                        user = backend.find("users", "user_id", id);
                    }
                    if (user != null) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", user.getString("user_id"));
                        item.put("user_id", user.getString("user_id"));
                        item.put("im_id", user.getString("im_id"));
                        item.put("nickname", user.getString("nickname"));
                        item.put("avatar", user.getString("avatar"));
                        data.add(item);
                    }
                }
                return data;
            }
        });
    }

    // ------------------------------------------------------------------ groups and marks

    static JSONObject mark(BackendServer backend, String userId, String kind) {
        for (JSONObject mark : backend.where("read_marks", "user_id", userId)) {
            if (kind.equals(mark.getString("kind"))) {
                return mark;
            }
        }
        JSONObject mark = new JSONObject(true);
        mark.put("user_id", userId);
        mark.put("kind", kind);
        mark.put("read_id", "0");
        mark.put("deleted_id", "0");
        backend.list("read_marks").add(mark);
        return mark;
    }

    private static void markRead(BackendServer backend, String userId, String kind, List<JSONObject> messages) {
        long newest = 0;
        for (JSONObject message : messages) {
            newest = Math.max(newest, BackendServer.toLong(message.getString("id"), 0));
        }
        JSONObject mark = mark(backend, userId, kind);
        if (newest > BackendServer.toLong(mark.getString("read_id"), 0)) {
            mark.put("read_id", String.valueOf(newest));
        }
    }

    private static JSONObject group(BackendServer backend, String type, String title, List<JSONObject> messages, String userId,
                                    Map<String, String> params) {
        long read;
        if (userId != null) {
            read = BackendServer.toLong(mark(backend, userId, type).getString("read_id"), 0);
        } else {
            read = BackendServer.paramLong(params, 0, "max_read_" + type + "_id");
        }
        int unread = 0;
        long maxId = 0;
        JSONObject newest = null;
        for (JSONObject message : messages) {
            long id = BackendServer.toLong(message.getString("id"), 0);
            if (id > read) {
                unread++;
            }
            if (newest == null || id > maxId) {
                newest = message;
                maxId = id;
            }
        }
        JSONObject group = new JSONObject(true);
        group.put("id", type);
        group.put("type", type);
        group.put("title", title);
        group.put("unread", String.valueOf(unread));
        group.put("max_id", String.valueOf(maxId));
        if (newest == null) {
            group.put("content", "暂无消息");
            group.put("create_time", "");
        } else if (NOTIFICATION.equals(type)) {
            group.put("content", newest.getString("from_username") + "：" + newest.getString("from_content"));
            group.put("create_time", newest.getString("create_time"));
        } else if (MATCH_NOTICE.equals(type)) {
            group.put("content", newest.getString("title"));
            group.put("create_time", String.valueOf(newest.getIntValue("timestamp")));
        } else {
            group.put("content", newest.getString("text"));
            group.put("create_time", newest.getString("create_time"));
        }
        return group;
    }

    /** The announcements after the caller's delete mark (a guest's comes as a parameter), newest first. */
    static List<JSONObject> announcements(BackendServer backend, JSONObject me, Map<String, String> params) {
        long deleted = me != null ? BackendServer.toLong(mark(backend, me.getString("user_id"), ANNOUNCEMENT).getString("deleted_id"), 0)
                : BackendServer.paramLong(params, 0, "max_delete_id", "max_delete_announcement_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject announcement : backend.items("announcements")) {
            if (BackendServer.toLong(announcement.getString("id"), 0) > deleted) {
                JSONObject message = new JSONObject(true);
                message.put("id", announcement.getString("id"));
                message.put("type", announcement.getString("type") == null ? "textlink" : announcement.getString("type"));
                message.put("title", announcement.getString("title"));
                message.put("text", announcement.getString("content"));
                message.put("content", announcement.getString("content"));
                message.put("create_time", announcement.getString("create_time"));
                message.put("link", announcement.getJSONObject("link"));
                message.put("data", announcement.getJSONArray("data") == null ? new JSONArray() : announcement.getJSONArray("data"));
                message.put("logo", "${server}static/assistant.png");
                list.add(message);
            }
        }
        BackendServer.sortDesc(list, "id");
        return list;
    }

    /** The caller's reminded matches that have started, newest first (MessageBean). */
    static List<JSONObject> notices(BackendServer backend, String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reminder : backend.where("reminders", "user_id", userId)) {
            JSONObject match = backend.find("matches", "match_id", reminder.getString("match_id"));
            if (match == null) {
                continue;
            }
            int status = Matches.status(match);
            if (status != Matches.LIVE && status != Matches.OVER) {
                continue;
            }
            JSONArray teams = Matches.teamsOf(backend, match);
            String versus = teams.getJSONObject(0).getString("name") + " VS " + teams.getJSONObject(1).getString("name");
            JSONObject message = new JSONObject(true);
            message.put("id", match.getString("match_id"));
            message.put("type", MATCH_NOTICE);
            message.put("match_id", match.getIntValue("match_id"));
            message.put("game", match.getString("game"));
            message.put("logo", Games.gameLogo(backend, match.getString("game")));
            message.put("timestamp", (int) Matches.start(match));
            message.put("title", versus + (status == Matches.LIVE ? " 比赛已开始" : " 比赛已结束"));
            message.put("content", status == Matches.LIVE ? "你关注的比赛正在进行，快去观看吧" : "比分 " + teams.getJSONObject(0).getIntValue("score")
                    + ":" + teams.getJSONObject(1).getIntValue("score"));
            message.put("create_time", match.getString("start"));
            list.add(message);
        }
        BackendServer.sortDesc(list, "create_time");
        return list;
    }

    /**
     * The reply messages of a user (TopicTip), newest first: others' comments on the user's posts
     * (to_type "0") and others' replies to the user's comments (to_type "1"), after the user's
     * delete mark.
     */
    static List<JSONObject> tips(BackendServer backend, String userId) {
        long deleted = BackendServer.toLong(mark(backend, userId, NOTIFICATION).getString("deleted_id"), 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : backend.items("comments")) {
            if (userId.equals(comment.getString("user_id")) || BackendServer.toLong(comment.getString("id"), 0) <= deleted) {
                continue;
            }
            JSONObject answered = comment.getString("reply_to") == null ? null : backend.find("comments", "id", comment.getString("reply_to"));
            JSONObject topic = Comments.TOPIC.equals(comment.getString("item_type")) ? backend.find("topics", "id", comment.getString("item_id")) : null;
            boolean onMyPost = answered == null && topic != null && News.POST.equals(topic.getString("type")) && userId.equals(topic.getString("user_id"));
            boolean toMyComment = answered != null && userId.equals(answered.getString("user_id"));
            if (onMyPost || toMyComment) {
                list.add(tip(backend, comment, answered, topic));
            }
        }
        BackendServer.sortDesc(list, "id");
        return list;
    }

    private static JSONObject tip(BackendServer backend, JSONObject comment, JSONObject answered, JSONObject topic) {
        JSONObject from = Users.author(backend, comment.getString("user_id"));
        JSONObject tip = new JSONObject(true);
        tip.put("id", comment.getString("id"));
        tip.put("sort", comment.getString("id"));
        tip.put("create_time", comment.getString("publish_time"));
        tip.put("from_id", comment.getString("id"));
        tip.put("from_user_id", from.getString("id"));
        tip.put("from_username", from.getString("name"));
        tip.put("from_user_avatar", from.getString("avatar"));
        tip.put("userLogoFrameId", from.getString("frame"));
        tip.put("from_content", comment.getString("content"));
        tip.put("frompost_status", comment.getString("status"));
        tip.put("from_type", "0".equals(comment.getString("parent_id")) ? "1" : "2");
        tip.put("from_pre_id", comment.getString("parent_id"));
        tip.put("from_floor", comment.getString("id"));
        tip.put("post_id", "0".equals(comment.getString("parent_id")) ? comment.getString("id") : comment.getString("parent_id"));
        tip.put("action_type", "1");
        if (topic != null) {
            tip.put("game", topic.getString("game"));
            tip.put("topic_id", topic.getString("id"));
            tip.put("topic_type", topic.getString("type"));
            tip.put("topic_status", topic.getString("status"));
            tip.put("topic_user_name", Users.author(backend, topic.getString("user_id")).getString("name"));
            tip.put("related_id", "");
        } else {
            JSONObject match = backend.find("matches", "match_id", comment.getString("item_id"));
            tip.put("game", match == null ? "" : match.getString("game"));
            tip.put("topic_id", comment.getString("item_id"));
            tip.put("topic_type", "6");
            tip.put("topic_status", match == null ? "0" : "1");
            tip.put("topic_user_name", "");
            tip.put("related_id", comment.getString("item_id"));
        }
        if (answered == null) {
            tip.put("to_type", "0");
            tip.put("to_id", topic == null ? comment.getString("item_id") : topic.getString("id"));
            tip.put("to_content", topic == null ? "" : (topic.getString("title") == null || topic.getString("title").isEmpty()
                    ? topic.getString("content") : topic.getString("title")));
            tip.put("to_user_id", topic == null ? "" : topic.getString("user_id"));
            tip.put("to_user_avatar", topic == null ? "" : Users.author(backend, topic.getString("user_id")).getString("avatar"));
            tip.put("topost_status", topic == null ? "0" : topic.getString("status"));
            tip.put("post_user_name", "");
        } else {
            JSONObject to = Users.author(backend, answered.getString("user_id"));
            tip.put("to_type", "1");
            tip.put("to_id", topic == null ? comment.getString("item_id") : topic.getString("id"));
            tip.put("to_content", answered.getString("content"));
            tip.put("to_user_id", to.getString("id"));
            tip.put("to_user_avatar", to.getString("avatar"));
            tip.put("topost_status", answered.getString("status"));
            tip.put("post_user_name", to.getString("name"));
        }
        return tip;
    }

    // ------------------------------------------------------------------ IM directory

    static List<JSONObject> friends(BackendServer backend, String userId) {
        List<JSONObject> friends = new ArrayList<>();
        for (JSONObject follow : backend.where("user_follows", "user_id", userId)) {
            String other = follow.getString("to_user_id");
            JSONObject user = backend.find("users", "user_id", other);
            if (user != null && Users.follows(backend, other, userId) && !Users.blocks(backend, userId, other)) {
                friends.add(user);
            }
        }
        return friends;
    }

    /** A FriendListBean page: the users, the list's version (a digest of it) and whether it changed. */
    private static BackendServer.Reply directory(List<JSONObject> users, Map<String, String> params) {
        List<JSONObject> data = new ArrayList<>();
        StringBuilder digest = new StringBuilder();
        for (JSONObject user : users) {
            JSONObject friend = new JSONObject(true);
            friend.put("id", user.getString("user_id"));
            friend.put("im_id", user.getString("im_id"));
            friend.put("nickname", user.getString("nickname"));
            friend.put("avatar", user.getString("avatar"));
            friend.put("self_explicable", user.getString("signature"));
            data.add(friend);
            digest.append(user.getString("user_id")).append(',');
        }
        long version = Math.abs((long) digest.toString().hashCode());
        return BackendServer.listReply(data, PAGE).put("version", version)
                .put("is_update", version != BackendServer.paramLong(params, -1, "version"));
    }
}
