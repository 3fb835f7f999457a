/*
 * Part of the backend stand-in (see BackendServer): comments ("comments") on topics (news and
 * posts, item_type "topic") and on matches (item_type "match", item_id = the match id, which is
 * also the match's comment topic id), with second-level replies (parent_id = the first-level
 * comment, reply_to = the comment answered), hot comments, counts, deletion and the user's own
 * comment list.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Comments {

    static final String TOPIC = "topic";
    static final String MATCH = "match";

    /** Page size of the comment lists. */
    static final int PAGE = 10;
    /** How many replies a first-level comment carries in a list. */
    private static final int REPLIES_SHOWN = 3;
    /** A comment with at least this many likes is a hot comment. */
    private static final int HOT_LIKES = 1;

    static void register(final BackendServer backend) {
        // newest first: match comments by params[item_id] (cursor params[last_id]), news comments
        // with their replies by params[topicId] (cursor params[lastId]); a cursor "-<id>" starts
        // at that comment
        backend.register("competition.newcomments", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String[] item = item(backend, params);
                List<JSONObject> all = MATCH.equals(item[0]) ? firstLevel(backend, item[0], item[1]) : all(backend, item[0], item[1]);
                BackendServer.sortDesc(all, "id");
                String cursor = BackendServer.param(params, "last_id", "lastId");
                return commentPage(backend, all, cursor, PAGE, backend.myId(params), item);
            }
        });
        // the most liked comments of a match or a news article
        backend.register("competition.hotcomments", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String[] item = item(backend, params);
                List<JSONObject> hot = new ArrayList<>();
                for (JSONObject comment : firstLevel(backend, item[0], item[1])) {
                    if (News.likes(backend, "1", comment.getString("id"), "0") >= HOT_LIKES) {
                        hot.add(comment);
                    }
                }
                java.util.Collections.sort(hot, new java.util.Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return News.likes(backend, "1", b.getString("id"), "0") - News.likes(backend, "1", a.getString("id"), "0");
                    }
                });
                return commentPage(backend, hot.subList(0, Math.min(5, hot.size())), null, 5, backend.myId(params), item);
            }
        });
        // the comments of a post with their first replies: params[topicId] / dynamicId; paging by
        // params[sort] (the last comment's sort) or params[last_id], params[pageSize];
        // params[order] "asc" lists them oldest first, from the first one after the cursor
        backend.register("dynamic.getcommentslist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject topic = News.topic(backend, params);
                String[] item = {TOPIC, topic.getString("id")};
                List<JSONObject> all = firstLevel(backend, TOPIC, topic.getString("id"));
                String cursor = BackendServer.param(params, "sort", "last_id", "lastId");
                if ("asc".equals(BackendServer.param(params, "order"))) {
                    List<JSONObject> after = new ArrayList<>();
                    for (JSONObject comment : all) {
                        if (BackendServer.toLong(comment.getString("id"), 0) > BackendServer.toLong(cursor, 0)) {
                            after.add(0, comment);
                        }
                    }
                    all = after;
                    cursor = null;
                }
                return commentPage(backend, all, cursor,
                        BackendServer.paramInt(params, PAGE, "pageSize"), backend.myId(params), item);
            }
        });
        // a first-level comment (data.post) and a page of its replies (data.comments), oldest
        // first; params[sort] is the last reply shown, params[getBefore] 1 asks for the ones before it
        backend.register("dynamic.getchildrencommentslist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject parent = backend.require("comments", "id", BackendServer.param(params, "commentId", "comment_id", "id"), "评论");
                if (!"1".equals(parent.getString("status"))) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "评论已删除");
                }
                String me = backend.myId(params);
                List<JSONObject> replies = replies(backend, parent.getString("id"));
                int size = BackendServer.paramInt(params, PAGE, "pageSize");
                String sort = BackendServer.param(params, "sort");
                List<JSONObject> page = new ArrayList<>();
                if ("1".equals(BackendServer.param(params, "getBefore")) && sort != null) {
                    long limit = BackendServer.toLong(sort, Long.MAX_VALUE);
                    for (JSONObject reply : replies) {
                        if (BackendServer.toLong(reply.getString("id"), 0) < limit) {
                            page.add(reply);
                        }
                    }
                    page = page.subList(Math.max(0, page.size() - size), page.size());
                } else {
                    long limit = BackendServer.toLong(sort, 0);
                    for (JSONObject reply : replies) {
                        if (BackendServer.toLong(reply.getString("id"), 0) > limit && page.size() < size) {
                            page.add(reply);
                        }
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("post", bean(backend, parent, me, true));
                JSONArray comments = new JSONArray();
                for (JSONObject reply : page) {
                    comments.add(bean(backend, reply, me, false));
                }
                data.put("comments", comments);
                return data;
            }
        });
        // a comment on a news article (params[topicId], params[parentId]) or a match
        // (params[item_id], params[match_id], params[parent_id]): params[content]
        backend.register("competition.comment", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String[] item = item(backend, params);
                return add(backend, params, item, BackendServer.param(params, "parentId", "parent_id"));
            }
        });
        // a comment on a post: params[topicId] / dynamicId, params[content], params[commentId]
        // (the comment answered, for a reply; params[toCommentId] the reply answered under
        // params[parentId]), params[imageIds][n]
        backend.register("dynamic.commentadd", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject topic = News.topic(backend, params);
                return add(backend, params, new String[]{TOPIC, topic.getString("id")},
                        BackendServer.param(params, "toCommentId", "commentId", "parentId", "parent_id", "pid"));
            }
        });
        // the number of comments and their likes of a match or an article
        backend.register("competition.commentcount", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String[] item = item(backend, params);
                int likes = 0;
                for (JSONObject comment : all(backend, item[0], item[1])) {
                    likes += News.likes(backend, "1", comment.getString("id"), "0");
                }
                JSONObject data = new JSONObject(true);
                data.put("comment_count", String.valueOf(count(backend, item[0], item[1])));
                data.put("good_count", String.valueOf(likes));
                return data;
            }
        });
        // deletes the caller's comment: params[id] (news), params[commentId] (posts)
        BackendServer.Api delete = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject comment = backend.require("comments", "id", BackendServer.param(params, "id", "commentId", "comment_id", "post_id"), "评论");
                if (!me.getString("user_id").equals(comment.getString("user_id")) && !ownsItem(backend, me, comment)) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "只能删除自己的评论");
                }
                comment.put("status", "0");
                return true;
            }
        };
        backend.register("post.delete", delete);
        backend.register("dynamic.deletecomment", delete);
        // the comments of params[userid] (the caller when none), newest first, by params[page]
        backend.register("competition.mycomments", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String userId = BackendServer.param(params, "userid", "user_id");
                if (userId == null) {
                    userId = backend.requireMe(params).getString("user_id");
                }
                String me = backend.myId(params);
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject comment : backend.where("comments", "user_id", userId)) {
                    if ("1".equals(comment.getString("status"))) {
                        mine.add(comment);
                    }
                }
                BackendServer.sortDesc(mine, "publish_time");
                JSONArray data = new JSONArray();
                for (JSONObject comment : BackendServer.page(mine, BackendServer.paramInt(params, 1, "page"), PAGE)) {
                    data.add(replyItem(backend, comment, me));
                }
                return BackendServer.listReply(data, PAGE);
            }
        });
    }

    // ------------------------------------------------------------------ lookups

    /** The commented item of a request: {item_type, item_id}; a match by item_id or match_id, else a topic. */
    static String[] item(BackendServer backend, Map<String, String> params) throws BackendServer.Refusal {
        String matchItem = BackendServer.param(params, "item_id", "match_id");
        if (matchItem != null) {
            backend.require("matches", "match_id", matchItem, "比赛");
            return new String[]{MATCH, matchItem};
        }
        return new String[]{TOPIC, News.topic(backend, params).getString("id")};
    }

    /** Every comment (not deleted) of an item. */
    static List<JSONObject> all(BackendServer backend, String type, String id) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : backend.where("comments", "item_id", id)) {
            if (type.equals(comment.getString("item_type")) && "1".equals(comment.getString("status"))) {
                found.add(comment);
            }
        }
        return found;
    }

    /** The first-level comments of an item, newest first. */
    static List<JSONObject> firstLevel(BackendServer backend, String type, String id) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : all(backend, type, id)) {
            if ("0".equals(comment.getString("parent_id"))) {
                found.add(comment);
            }
        }
        BackendServer.sortDesc(found, "id");
        return found;
    }

    /** The replies of a first-level comment, oldest first. */
    static List<JSONObject> replies(BackendServer backend, String parentId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : backend.where("comments", "parent_id", parentId)) {
            if ("1".equals(comment.getString("status"))) {
                found.add(comment);
            }
        }
        BackendServer.sortAsc(found, "id");
        return found;
    }

    static int count(BackendServer backend, String type, String id) {
        return all(backend, type, id).size();
    }

    /** The time of the item's newest comment, def when it has none. */
    static String lastTime(BackendServer backend, String type, String id, String def) {
        long last = 0;
        for (JSONObject comment : all(backend, type, id)) {
            last = Math.max(last, BackendServer.toLong(comment.getString("publish_time"), 0));
        }
        return last == 0 ? def : String.valueOf(last);
    }

    private static boolean ownsItem(BackendServer backend, JSONObject me, JSONObject comment) {
        if (!TOPIC.equals(comment.getString("item_type"))) {
            return false;
        }
        JSONObject topic = backend.find("topics", "id", comment.getString("item_id"));
        return topic != null && News.POST.equals(topic.getString("type"))
                && me.getString("user_id").equals(topic.getString("user_id"));
    }

    /** The page of comments: cursor "0"/empty = first, "-<id>" = from that comment, "<id>" = after it. */
    private static BackendServer.Reply commentPage(BackendServer backend, List<JSONObject> ordered, String cursor, int size,
                                                   String me, String[] item) {
        List<JSONObject> page;
        if (cursor != null && cursor.startsWith("-")) {
            String from = cursor.substring(1);
            int start = 0;
            for (int i = 0; i < ordered.size(); i++) {
                if (ordered.get(i).getString("id").equals(from)) {
                    start = i;
                }
            }
            page = new ArrayList<>(ordered.subList(start, Math.min(start + size, ordered.size())));
        } else {
            page = BackendServer.pageAfter(ordered, "id", cursor, size);
        }
        JSONArray data = new JSONArray();
        for (JSONObject comment : page) {
            data.add(bean(backend, comment, me, true));
        }
        return BackendServer.listReply(data, size);
    }

    // ------------------------------------------------------------------ writes

    private static Object add(BackendServer backend, Map<String, String> params, String[] item, String answered)
            throws BackendServer.Refusal {
        JSONObject me = backend.requireMe(params);
        String content = BackendServer.param(params, "content");
        List<String> images = new ArrayList<>();
        for (int i = 0; params.containsKey("params[imageIds][" + i + "]"); i++) {
            images.add("file:" + params.get("params[imageIds][" + i + "]"));
        }
        if ((content == null || content.trim().isEmpty()) && images.isEmpty()) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "评论内容不能为空");
        }
        String parentId = "0";
        String replyTo = null;
        if (answered != null && !"0".equals(answered)) {
            JSONObject target = backend.require("comments", "id", answered, "评论");
            replyTo = target.getString("id");
            parentId = "0".equals(target.getString("parent_id")) ? target.getString("id") : target.getString("parent_id");
        }
        JSONObject comment = new JSONObject(true);
        comment.put("id", backend.nextId("comments", "id"));
        comment.put("item_type", item[0]);
        comment.put("item_id", item[1]);
        comment.put("user_id", me.getString("user_id"));
        comment.put("content", content == null ? "" : content.trim());
        comment.put("publish_time", String.valueOf(BackendServer.now()));
        comment.put("parent_id", parentId);
        if (replyTo != null) {
            comment.put("reply_to", replyTo);
        }
        if (!images.isEmpty()) {
            comment.put("images", images);
        }
        comment.put("status", "1");
        if (MATCH.equals(item[0])) {
            JSONObject match = backend.find("matches", "match_id", item[1]);
            for (JSONObject support : backend.where("supports", "match_id", item[1])) {
                if (support.getString("user_id").equals(me.getString("user_id")) && match != null) {
                    comment.put("support", support.getString("team_id"));
                }
            }
        }
        backend.list("comments").add(comment);
        return bean(backend, comment, me.getString("user_id"), true);
    }

    // ------------------------------------------------------------------ shapes

    /** A comment as CommentBean; first-level ones carry their first replies when withReplies. */
    static JSONObject bean(BackendServer backend, JSONObject comment, String me, boolean withReplies) {
        String id = comment.getString("id");
        JSONObject author = Users.author(backend, comment.getString("user_id"));
        String itemOwner = itemOwner(backend, comment);
        JSONObject bean = new JSONObject(true);
        bean.put("id", id);
        bean.put("topic_id", comment.getString("item_id"));
        bean.put("user_id", author.getString("id"));
        bean.put("user_name", author.getString("name"));
        bean.put("avatar_url", author.getString("avatar"));
        bean.put("avater_url", author.getString("avatar"));
        bean.put("gender", author.getString("gender"));
        bean.put("userLogoFrameId", author.getString("frame"));
        bean.put("is_editor", author.getString("editor"));
        bean.put("is_lz", author.getString("id").equals(itemOwner) ? "1" : "0");
        bean.put("content", comment.getString("content"));
        bean.put("content_raw", comment.getString("content"));
        bean.put("publish_time", comment.getString("publish_time"));
        bean.put("sort", id);
        bean.put("status", comment.getString("status"));
        bean.put("is_lock", "0");
        bean.put("good_count", String.valueOf(News.likes(backend, "1", id, "0")));
        bean.put("down_count", String.valueOf(News.likes(backend, "1", id, "1")));
        bean.put("is_up", News.liked(backend, me, "1", id, "0") ? "1" : "0");
        bean.put("delete", me != null && me.equals(author.getString("id")));
        bean.put("support", comment.getString("support") == null ? "" : comment.getString("support"));
        JSONArray images = new JSONArray();
        JSONArray names = comment.getJSONArray("images");
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                images.add(News.image(backend, names.getString(i)));
            }
        }
        bean.put("images", images);
        bean.put("image_count", images.size());
        String replyTo = comment.getString("reply_to");
        JSONObject answered = replyTo == null ? null : backend.find("comments", "id", replyTo);
        if (answered != null) {
            JSONObject to = Users.author(backend, answered.getString("user_id"));
            bean.put("to_user_id", to.getString("id"));
            bean.put("to_user_name", to.getString("name"));
            bean.put("to_user_is_lz", to.getString("id").equals(itemOwner) ? "1" : "0");
            JSONObject parent = new JSONObject(true);
            parent.put("id", answered.getString("id"));
            parent.put("user_id", to.getString("id"));
            parent.put("user_name", to.getString("name"));
            parent.put("content", "1".equals(answered.getString("status")) ? answered.getString("content") : "该评论已删除");
            parent.put("status", answered.getString("status"));
            bean.put("parent", parent);
        }
        List<JSONObject> replies = "0".equals(comment.getString("parent_id")) ? replies(backend, id) : new ArrayList<JSONObject>();
        bean.put("comment_count", String.valueOf(replies.size()));
        if (withReplies) {
            JSONArray shown = new JSONArray();
            for (JSONObject reply : replies.subList(0, Math.min(REPLIES_SHOWN, replies.size()))) {
                shown.add(bean(backend, reply, me, false));
            }
            bean.put("comments", shown);
            bean.put("more_second", replies.size() > REPLIES_SHOWN ? "1" : "0");
        }
        return bean;
    }

    /** The author of the commented post ("楼主"); none for news and matches. */
    private static String itemOwner(BackendServer backend, JSONObject comment) {
        if (!TOPIC.equals(comment.getString("item_type"))) {
            return "";
        }
        JSONObject topic = backend.find("topics", "id", comment.getString("item_id"));
        return topic == null || !News.POST.equals(topic.getString("type")) ? "" : topic.getString("user_id");
    }

    /** One of a user's comments with what it answers (UserRelpyListBean.UserReplyItemBean). */
    static JSONObject replyItem(BackendServer backend, JSONObject comment, String me) {
        JSONObject author = Users.author(backend, comment.getString("user_id"));
        JSONObject item = new JSONObject(true);
        item.put("id", comment.getString("id"));
        item.put("user_id", author.getString("id"));
        item.put("user_name", author.getString("name"));
        item.put("avatar_url", author.getString("avatar"));
        item.put("content", comment.getString("content"));
        item.put("create_time", comment.getString("publish_time"));
        item.put("sort", comment.getString("id"));
        item.put("floor", "");
        item.put("parent_id", comment.getString("parent_id"));
        item.put("post_last_id", comment.getString("id"));
        if (MATCH.equals(comment.getString("item_type"))) {
            JSONObject match = backend.find("matches", "match_id", comment.getString("item_id"));
            item.put("game", match == null ? "" : match.getString("game"));
            item.put("topic_id", comment.getString("item_id"));
            item.put("related_id", comment.getString("item_id"));
            item.put("topic_type", "6");
            item.put("topic_status", match == null ? "0" : "1");
            JSONArray teams = match == null ? new JSONArray() : Matches.teamsOf(backend, match);
            item.put("topic_title", teams.size() < 2 ? "" : teams.getJSONObject(0).getString("name") + " VS " + teams.getJSONObject(1).getString("name"));
            item.put("topic_user_name", "");
        } else {
            JSONObject topic = backend.find("topics", "id", comment.getString("item_id"));
            item.put("game", topic == null ? "" : topic.getString("game"));
            item.put("topic_id", comment.getString("item_id"));
            item.put("related_id", "");
            item.put("topic_type", topic == null ? News.POST : topic.getString("type"));
            item.put("topic_status", topic == null ? "0" : topic.getString("status"));
            item.put("topic_title", topic == null ? "" : topic.getString("title"));
            item.put("topic_user_name", topic == null ? "" : Users.author(backend, topic.getString("user_id")).getString("name"));
        }
        if (!"0".equals(comment.getString("parent_id"))) {
            JSONObject parent = backend.find("comments", "id", comment.getString("parent_id"));
            if (parent != null) {
                item.put("parent_post", bean(backend, parent, me, false));
            }
        }
        JSONObject answered = comment.getString("reply_to") == null ? null : backend.find("comments", "id", comment.getString("reply_to"));
        if (answered != null) {
            item.put("to_post", bean(backend, answered, me, false));
        }
        return item;
    }
}
