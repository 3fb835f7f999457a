/*
 * Part of the backend stand-in (see BackendServer): user feedback: the problem kinds
 * ("feedback_questions", a tree by parent_id), the feedback threads ("feedbacks") and the posts
 * of each thread between the user and support ("feedback_posts"). A guest's feedback is filed
 * under user id "0".
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Feedback {

    private static final int PAGE = 20;

    static void register(final BackendServer backend) {
        // the problem kinds under params[parent_id] ("0" = the top level)
        backend.register("feedback.getquestionlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String parent = BackendServer.param(params, "parent_id");
                JSONArray data = new JSONArray();
                for (JSONObject question : backend.where("feedback_questions", "parent_id", parent == null ? "0" : parent)) {
                    JSONObject item = BackendServer.pick(question, "id", "name", "prompt", "script_name", "script_url");
                    data.add(item);
                }
                return data;
            }
        });
        // a new feedback thread: params[fq_id], params[fq_parent_id], params[content],
        // params[attachment_id], and the device details sent with it
        backend.register("feedback.adduserfeedback", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String questionId = BackendServer.param(params, "fq_id");
                backend.require("feedback_questions", "id", questionId, "问题类型");
                String content = BackendServer.param(params, "content");
                String attachment = BackendServer.param(params, "attachment_id");
                if (content == null && attachment == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "请描述遇到的问题");
                }
                JSONObject feedback = new JSONObject(true);
                feedback.put("id", backend.nextId("feedbacks", "id"));
                feedback.put("user_id", owner(backend, params));
                feedback.put("question_id", questionId);
                feedback.put("content", content == null ? "" : content);
                feedback.put("attachment_id", attachment == null ? "" : attachment);
                feedback.put("create_time", String.valueOf(BackendServer.now()));
                feedback.put("status", "0");
                for (String key : new String[]{"equipment", "ip", "network", "version_name", "qq", "region", "script_log"}) {
                    if (BackendServer.param(params, key) != null) {
                        feedback.put(key, BackendServer.param(params, key));
                    }
                }
                backend.list("feedbacks").add(feedback);
                addPost(backend, feedback.getString("id"), feedback.getString("user_id"), true, content, attachment);
                return true;
            }
        });
        // the caller's feedback threads, newest first, after params[last_id]
        backend.register("feedback.getuserfeedbacklist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<JSONObject> mine = backend.where("feedbacks", "user_id", owner(backend, params));
                BackendServer.sortDesc(mine, "id");
                JSONArray data = new JSONArray();
                for (JSONObject feedback : BackendServer.pageAfter(mine, "id", BackendServer.param(params, "last_id"), PAGE)) {
                    JSONObject question = backend.find("feedback_questions", "id", feedback.getString("question_id"));
                    JSONObject parent = question == null ? null : backend.find("feedback_questions", "id", question.getString("parent_id"));
                    JSONObject item = new JSONObject(true);
                    item.put("id", feedback.getString("id"));
                    item.put("content", feedback.getString("content"));
                    item.put("create_time", feedback.getString("create_time"));
                    item.put("status", replied(backend, feedback) ? "1" : "0");
                    item.put("fq_name", question == null ? "" : question.getString("name"));
                    item.put("fq_parent_name", parent == null ? "" : parent.getString("name"));
                    String attachment = feedback.getString("attachment_id");
                    item.put("pic_path", attachment == null || attachment.isEmpty() ? "" : "${server}files/" + attachment);
                    data.add(item);
                }
                return new BackendServer.Reply(data).put("list_size", PAGE);
            }
        });
        // the posts of a thread (params[feedback_id]), newest first: a page of those before params[last_id]
        // (the app turns each page over to show it oldest first)
        backend.register("feedback.getuserfeedbackpost", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject feedback = thread(backend, params);
                long before = BackendServer.paramLong(params, 0, "last_id");
                List<JSONObject> posts = backend.where("feedback_posts", "feedback_id", feedback.getString("id"));
                BackendServer.sortDesc(posts, "id");
                List<JSONObject> older = new ArrayList<>();
                for (JSONObject post : posts) {
                    if (before <= 0 || BackendServer.toLong(post.getString("id"), 0) < before) {
                        older.add(post);
                    }
                }
                List<JSONObject> page = new ArrayList<>(older.subList(0, Math.min(PAGE, older.size())));
                JSONArray data = new JSONArray();
                String first = posts.isEmpty() ? null : posts.get(posts.size() - 1).getString("id");
                for (JSONObject post : page) {
                    data.add(chatBean(post, post.getString("id").equals(first)));
                }
                return new BackendServer.Reply(data).put("list_size", PAGE);
            }
        });
        // the user's next post in a thread: params[feedback_id], params[content], params[attachment_id]
        backend.register("feedback.adduserfeedbackpost", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject feedback = thread(backend, params);
                String content = BackendServer.param(params, "content");
                String attachment = BackendServer.param(params, "attachment_id");
                if (content == null && attachment == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "内容不能为空");
                }
                addPost(backend, feedback.getString("id"), feedback.getString("user_id"), true, content, attachment);
                feedback.put("status", "0");
                return true;
            }
        });
    }

    /** The feedback owner of the request: the caller, or "0" for a guest. */
    private static String owner(BackendServer backend, Map<String, String> params) {
        String me = backend.myId(params);
        return me.isEmpty() ? "0" : me;
    }

    private static JSONObject thread(BackendServer backend, Map<String, String> params) throws BackendServer.Refusal {
        JSONObject feedback = backend.require("feedbacks", "id", BackendServer.param(params, "feedback_id"), "反馈");
        if (!feedback.getString("user_id").equals(owner(backend, params))) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "反馈不存在");
        }
        return feedback;
    }

    private static boolean replied(BackendServer backend, JSONObject feedback) {
        List<JSONObject> posts = backend.where("feedback_posts", "feedback_id", feedback.getString("id"));
        BackendServer.sortDesc(posts, "id");
        return !posts.isEmpty() && !posts.get(0).getBooleanValue("is_user");
    }

    private static void addPost(BackendServer backend, String feedbackId, String userId, boolean fromUser, String content,
                                String attachment) {
        JSONObject post = new JSONObject(true);
        post.put("id", backend.nextId("feedback_posts", "id"));
        post.put("feedback_id", feedbackId);
        post.put("user_id", fromUser ? userId : "0");
        post.put("content", content == null ? "" : content);
        post.put("attachment_id", attachment == null ? "" : attachment);
        post.put("create_time", String.valueOf(BackendServer.now()));
        post.put("is_user", fromUser);
        post.put("status", "1");
        backend.list("feedback_posts").add(post);
    }

    /** A post as FeedBackChatBean; the thread's first post is the question. */
    private static JSONObject chatBean(JSONObject post, boolean question) {
        JSONObject bean = new JSONObject(true);
        bean.put("id", post.getString("id"));
        bean.put("feedback_id", post.getString("feedback_id"));
        bean.put("content", post.getString("content"));
        String attachment = post.getString("attachment_id");
        bean.put("attachment_id", attachment);
        bean.put("pic_path", attachment == null || attachment.isEmpty() ? "" : "${server}files/" + attachment);
        bean.put("create_time", post.getString("create_time"));
        bean.put("is_user", post.getBooleanValue("is_user"));
        bean.put("is_question", question);
        bean.put("status", post.getString("status"));
        return bean;
    }
}
