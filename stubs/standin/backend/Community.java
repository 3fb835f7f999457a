/*
 * Part of the backend stand-in (see BackendServer): the community posts (the "topics" of type
 * "1": author, game, circle, dynamic topic, text, images) and their feeds, the dynamic topics
 * ("subjects", 话题) of the circles, posting and deleting, and the uploads posts and feedback
 * attach (attachment ids = ids of the files "/upload" keeps).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers request handlers on the given BackendServer that answer from its stored lists,
 * filtering the visible posts (topics whose type is News.POST) by game, circle, dynamic topic,
 * author or followed accounts. The lists pass through feed, which orders them by id descending and
 * lifts posts whose sticky_type is "1" to the top, or through sortByHeat, which orders by likes
 * plus comments and, because Collections.sort is stable, keeps equally hot posts in id order. Both
 * orderings then reach feedInOrder, which cuts the page after the id named by params sort or
 * last_id and turns each post into a bean through feedBean. dynamic.add takes a leading "#title#"
 * as the post's dynamic topic, and refuses image ids without a stored file, an empty post and an
 * unknown game. dynamic.delete only sets the caller's own post to status "0". The two upload
 * handlers return the id, address and image size of the file stored under
 * BackendServer.UPLOAD_KEY.
 */
class Community {

    private static final int PAGE = 20;
    private static final Pattern SUBJECT_PREFIX = Pattern.compile("^#([^#]+)#");

    static void register(final BackendServer backend) {
        // the recommended posts of the followed games (Dynamic tab "推荐"); cursor params[sort]
        backend.register("dynamic.getallhotlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = Games.requestedGames(backend, params, "games", "game");
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject post : posts(backend)) {
                    if (post.getIntValue("recommend") == 1 && games.contains(post.getString("game"))) {
                        posts.add(post);
                    }
                }
                return feed(backend, posts, params);
            }
        });
        // the posts of the followed games (and of the subscribed circles, params[subcribes], when named)
        BackendServer.Api all = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = Games.requestedGames(backend, params, "games", "game");
                List<String> circles = BackendServer.strings(BackendServer.param(params, "subcribes"));
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject post : posts(backend)) {
                    if (games.contains(post.getString("game"))
                            && (circles.isEmpty() || circles.contains(post.getString("circle_id"))
                            || circles.contains(post.getString("dynamicTopicId")))) {
                        posts.add(post);
                    }
                }
                return feed(backend, posts, params);
            }
        };
        backend.register("dynamic.getdynamiclist", all);
        backend.register("dynamic.getlist", all);
        // the most liked and commented posts
        backend.register("dynamic.getHotList", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = Games.requestedGames(backend, params, "games", "game");
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject post : posts(backend)) {
                    if (games.contains(post.getString("game"))) {
                        posts.add(post);
                    }
                }
                sortByHeat(backend, posts);
                return feedInOrder(backend, posts, params);
            }
        });
        // the posts of the users and accounts the caller follows; is_attention "0" when none
        backend.register("dynamic.getsquareattentionlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String me = backend.myId(params);
                List<String> followed = new ArrayList<>();
                for (JSONObject follow : backend.where("user_follows", "user_id", me)) {
                    followed.add(follow.getString("to_user_id"));
                }
                followed.addAll(Attentions.followedRoleIds(backend, me));
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject post : posts(backend)) {
                    if (followed.contains(post.getString("user_id"))) {
                        posts.add(post);
                    }
                }
                BackendServer.Reply reply = feed(backend, posts, params);
                reply.put("is_attention", followed.isEmpty() ? "0" : "1");
                return reply;
            }
        });
        // the posts of a circle's dynamic topic (params[dynamicTopicId]), newest first ("现在")
        backend.register("dynamic.getcurrentlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return feed(backend, ofSubject(backend, params), params);
            }
        });
        // the same posts, hottest first ("热门")
        backend.register("dynamic.getsquarehotlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<JSONObject> posts = ofSubject(backend, params);
                sortByHeat(backend, posts);
                return feedInOrder(backend, posts, params);
            }
        });
        // the posts of one user or account: params[userId]
        backend.register("dynamic.userdynamiclist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<JSONObject> posts = postsOf(backend, BackendServer.param(params, "userId", "user_id"));
                // total_size: how many posts the user has (the profile's count)
                return feed(backend, posts, params).put("total_size", String.valueOf(posts.size()));
            }
        });
        // one post with its content: params[topicId] / dynamicId / id; the content is the post's
        // page, its text and then its images
        backend.register("dynamic.getbyid", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject topic = News.topic(backend, params);
                JSONObject bean = News.bean(backend, topic, backend.myId(params), true);
                StringBuilder html = new StringBuilder("<p>").append(News.escape(bean.getString("content"))).append("</p>");
                for (Object image : bean.getJSONArray("images")) {
                    html.append("<p><img src=\"").append(((JSONObject) image).getString("url")).append("\"/></p>");
                }
                bean.put("content", html.toString());
                return bean;
            }
        });
        // a new post: params[game], params[content] ("#话题#" + text), params[imageIds][n]
        backend.register("dynamic.add", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String game = BackendServer.param(params, "game");
                String content = BackendServer.param(params, "content");
                content = content == null ? "" : content.trim();
                JSONObject subject = null;
                Matcher m = SUBJECT_PREFIX.matcher(content);
                if (m.find()) {
                    subject = backend.find("subjects", "title", m.group(1));
                    content = content.substring(m.end()).trim();
                }
                JSONObject circle = null;
                if (subject == null && BackendServer.param(params, "dynamicTopicId") != null) {
                    subject = backend.find("subjects", "id", BackendServer.param(params, "dynamicTopicId"));
                }
                if (subject != null) {
                    circle = backend.find("circles", "dynamicTopicId", subject.getString("id"));
                    if (game == null) {
                        game = subject.getString("game");
                    }
                }
                List<String> images = new ArrayList<>();
                for (int i = 0; params.containsKey("params[imageIds][" + i + "]"); i++) {
                    String fileId = params.get("params[imageIds][" + i + "]");
                    if (backend.file(fileId) == null) {
                        throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "图片未上传成功，请重试");
                    }
                    images.add("file:" + fileId);
                }
                if (content.isEmpty() && images.isEmpty()) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "内容不能为空");
                }
                if (game == null || Games.game(backend, game) == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "请选择游戏");
                }
                JSONObject post = new JSONObject(true);
                post.put("id", backend.nextId("topics", "id"));
                post.put("type", News.POST);
                post.put("game", game);
                post.put("user_id", me.getString("user_id"));
                post.put("circle_id", circle == null ? "" : circle.getString("circle_id"));
                post.put("dynamicTopicId", subject == null ? "" : subject.getString("id"));
                post.put("title", "");
                post.put("content", content);
                post.put("publish_time", String.valueOf(BackendServer.now()));
                post.put("status", "1");
                post.put("images", images);
                backend.list("topics").add(post);
                return feedBean(backend, post, me.getString("user_id"));
            }
        });
        // deletes the caller's post: params[dynamicId]
        backend.register("dynamic.delete", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject post = News.topic(backend, params);
                if (!News.POST.equals(post.getString("type")) || !me.getString("user_id").equals(post.getString("user_id"))) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "只能删除自己的动态");
                }
                post.put("status", "0");
                return true;
            }
        });
        // the dynamic topics: those shown on the front, the hottest, and one by params[id]
        backend.register("dynamic.getfrontdynamictopic", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONArray data = new JSONArray();
                for (JSONObject subject : backend.items("subjects")) {
                    if (subject.getIntValue("front") == 1) {
                        data.add(subjectBean(backend, subject));
                    }
                }
                return data;
            }
        });
        backend.register("dynamic.gethotdynamictopic", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<JSONObject> subjects = backend.items("subjects");
                final Map<String, Integer> joins = new java.util.HashMap<>();
                for (JSONObject subject : subjects) {
                    joins.put(subject.getString("id"), joinCount(backend, subject.getString("id")));
                }
                Collections.sort(subjects, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return joins.get(b.getString("id")) - joins.get(a.getString("id"));
                    }
                });
                JSONArray data = new JSONArray();
                for (JSONObject subject : subjects) {
                    data.add(subjectBean(backend, subject));
                }
                return data;
            }
        });
        backend.register("dynamic.getdynamictopicbyid", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject subject = backend.require("subjects", "id",
                        BackendServer.param(params, "id", "dynamicTopicId", "topicId"), "话题");
                return subjectBean(backend, subject);
            }
        });
        // an upload (the file in the part "file"): the attachment id and its address
        backend.register("file.uploadwithattachment", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                return attachment(backend, params);
            }
        });
        backend.register("attachment.add", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                return attachment(backend, params);
            }
        });
    }

    /** The posts not deleted. */
    static List<JSONObject> posts(BackendServer backend) {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject topic : News.visible(backend)) {
            if (News.POST.equals(topic.getString("type"))) {
                posts.add(topic);
            }
        }
        return posts;
    }

    static List<JSONObject> postsOf(BackendServer backend, String userId) {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : posts(backend)) {
            if (post.getString("user_id").equals(userId)) {
                posts.add(post);
            }
        }
        return posts;
    }

    private static List<JSONObject> ofSubject(BackendServer backend, Map<String, String> params) {
        String subject = BackendServer.param(params, "dynamicTopicId");
        String game = BackendServer.param(params, "game");
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : posts(backend)) {
            if ((subject == null || subject.equals(post.getString("dynamicTopicId")))
                    && (game == null || game.equals(post.getString("game")))) {
                posts.add(post);
            }
        }
        return posts;
    }

    static int heat(BackendServer backend, JSONObject post) {
        return News.likes(backend, "0", post.getString("id"), "0") + Comments.count(backend, Comments.TOPIC, post.getString("id"));
    }

    private static void sortByHeat(final BackendServer backend, List<JSONObject> posts) {
        BackendServer.sortDesc(posts, "id");
        Collections.sort(posts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return heat(backend, b) - heat(backend, a);
            }
        });
    }

    /** A feed page, newest first (stickied posts on top), after the post whose sort is params[sort]. */
    private static BackendServer.Reply feed(BackendServer backend, List<JSONObject> posts, Map<String, String> params) {
        BackendServer.sortDesc(posts, "id");
        List<JSONObject> sticky = new ArrayList<>();
        for (JSONObject post : posts) {
            if ("1".equals(post.getString("sticky_type"))) {
                sticky.add(post);
            }
        }
        posts.removeAll(sticky);
        posts.addAll(0, sticky);
        return feedInOrder(backend, posts, params);
    }

    private static BackendServer.Reply feedInOrder(BackendServer backend, List<JSONObject> posts, Map<String, String> params) {
        int size = BackendServer.paramInt(params, PAGE, "pageSize");
        String me = backend.myId(params);
        List<JSONObject> page = BackendServer.pageAfter(posts, "id", BackendServer.param(params, "sort", "last_id"), size);
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject post : page) {
            data.add(feedBean(backend, post, me));
        }
        return BackendServer.listReply(data, size).put("is_attention", "1");
    }

    /** A post as FeedsBean. */
    static JSONObject feedBean(BackendServer backend, JSONObject post, String me) {
        String id = post.getString("id");
        JSONObject author = Users.author(backend, post.getString("user_id"));
        JSONObject bean = new JSONObject(true);
        bean.put("id", id);
        bean.put("sort", id);
        bean.put("user_id", author.getString("id"));
        bean.put("user_name", author.getString("name"));
        bean.put("avatar_url", author.getString("avatar"));
        bean.put("gender", author.getString("gender"));
        bean.put("userLogoFrameId", author.getString("frame"));
        bean.put("user_role_type", author.getString("role_type"));
        bean.put("title", post.getString("title") == null ? "" : post.getString("title"));
        bean.put("content", post.getString("content"));
        bean.put("publish_time", post.getString("publish_time"));
        bean.put("good_count", String.valueOf(News.likes(backend, "0", id, "0")));
        bean.put("comment_count", String.valueOf(Comments.count(backend, Comments.TOPIC, id)));
        bean.put("is_up", News.liked(backend, me, "0", id, "0") ? "1" : "0");
        bean.put("is_fav", News.favourite(backend, me, id) != null ? 1 : 0);
        bean.put("status", 1);
        bean.put("sticky_type", post.getString("sticky_type") == null ? "0" : post.getString("sticky_type"));
        bean.put("is_dynamic", 1);
        bean.put("is_recommend", post.getIntValue("recommend"));
        bean.put("is_content", post.getString("content") == null || post.getString("content").isEmpty() ? 0 : 1);
        bean.put("game_alias", post.getString("game"));
        bean.put("source", Games.gameName(backend, post.getString("game")));
        JSONObject circle = backend.find("circles", "circle_id", post.getString("circle_id"));
        bean.put("service_area_id", circle == null ? 0 : circle.getIntValue("circle_id"));
        bean.put("service_area_name", circle == null ? "" : circle.getString("name"));
        bean.put("service_area_type", 1);
        JSONArray relations = new JSONArray();
        JSONObject subject = backend.find("subjects", "id", post.getString("dynamicTopicId"));
        if (subject != null) {
            relations.add(BackendServer.pick(subject, "id", "title"));
        }
        bean.put("dynamic_topic_relations", relations);
        JSONArray images = News.images(backend, post);
        bean.put("images", images);
        bean.put("image_count", String.valueOf(images.size()));
        bean.put("videos", post.getJSONArray("videos") == null ? new JSONArray() : post.getJSONArray("videos"));
        JSONObject role = backend.find("roles", "user_id", post.getString("user_id"));
        bean.put("certification_title", role == null ? "" : Games.gameName(backend, role.getString("game")));
        bean.put("certification_describes", role == null ? "" : role.getString("desc"));
        JSONObject bindInfo = new JSONObject(true);
        List<JSONObject> binds = backend.where("game_binds", "user_id", post.getString("user_id"));
        bindInfo.put("career", binds.isEmpty() || binds.get(0).getString("career") == null ? "" : binds.get(0).getString("career"));
        bean.put("gameBindInfo", bindInfo);
        return bean;
    }

    static int joinCount(BackendServer backend, String subjectId) {
        List<String> users = new ArrayList<>();
        for (JSONObject post : posts(backend)) {
            if (subjectId.equals(post.getString("dynamicTopicId")) && !users.contains(post.getString("user_id"))) {
                users.add(post.getString("user_id"));
            }
        }
        return users.size();
    }

    static JSONObject subjectBean(BackendServer backend, JSONObject subject) {
        JSONObject bean = BackendServer.pick(subject, "id", "title", "desc", "cover_url");
        bean.put("join_count", String.valueOf(joinCount(backend, subject.getString("id"))));
        return bean;
    }

    /** The upload this request carried (BackendServer.UPLOAD_KEY): attachment id and address. */
    private static JSONObject attachment(BackendServer backend, Map<String, String> params) throws BackendServer.Refusal {
        BackendServer.StoredFile file = backend.file(params.get(BackendServer.UPLOAD_KEY));
        if (file == null) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "没有收到文件");
        }
        JSONObject data = new JSONObject(true);
        data.put("id", file.id);
        data.put("attachment_id", file.id);
        data.put("url", "${server}files/" + file.id);
        data.put("type", BackendServer.param(params, "attachment_type") == null ? "" : BackendServer.param(params, "attachment_type"));
        int[] size = BackendServer.imageSize(file.bytes);
        if (size != null) {
            data.put("width", size[0]);
            data.put("height", size[1]);
        }
        return data;
    }
}
