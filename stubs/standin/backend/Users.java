/*
 * Part of the backend stand-in (see BackendServer): accounts ("users", phone and password),
 * login and registration, the SMS codes ("sms"), password reset and phone binding, third-party
 * sign-in links ("third_accounts"), profiles and their counters, following other users
 * ("user_follows") and the follower lists, the blacklist, game account bindings ("game_binds"), the
 * wallet coins and the task centre ("tasks").
 *
 * Passwords: the app sends MD5(password) in lower-case hex (StringUtil.encryptPassword); the data
 * file keeps the test accounts' plain passwords ("password"), new and reset passwords are kept
 * as the MD5 the app sends ("password_md5").
 *
 * SMS codes: a code request makes a random 4-digit code for the phone, valid ten minutes; the
 * stand-in's SMS gateway prints it ("[sms] 13800000001 -> 4821") and tests read it with
 * BackendServer.smsCode(phone). Checking a code (user.verify*) leaves it valid; the step that
 * uses it (login, registration, reset, binding) spends it.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class Users {

    private static final long CODE_LIFETIME = 10 * 60L;

    static void register(final BackendServer backend) {
        // ---------------------------------------------------------------- login and registration
        // params[name] (phone or nickname), params[pwd] (MD5)
        backend.register("user.login", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String name = BackendServer.param(params, "name", "phone");
                String pwd = BackendServer.param(params, "pwd");
                JSONObject user = backend.find("users", "phone", name);
                if (user == null) {
                    user = backend.find("users", "nickname", name);
                }
                if (user == null || pwd == null || !pwd.equalsIgnoreCase(passwordMd5(user))) {
                    // a refused login answers with text as its data (LoginDao reads it as a StringBean)
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "帐号或密码错误", "帐号或密码错误");
                }
                return loginAs(backend, user);
            }
        });
        // a registration code for params[phone]; canlogin tells the phone already has an account
        backend.register("user.getregistcode", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                boolean registered = backend.find("users", "phone", phone) != null;
                sendCode(backend, phone);
                return new BackendServer.Reply(null).put("canlogin", registered);
            }
        });
        backend.register("user.verifycode4regist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                if (backend.find("users", "phone", phone) != null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号已注册，请直接登录");
                }
                checkCode(backend, phone, BackendServer.param(params, "code"), false);
                return true;
            }
        });
        // the last registration step: params[phone], params[code], params[nickname], params[pwd], params[sex]
        backend.register("user.regist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                if (backend.find("users", "phone", phone) != null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号已注册，请直接登录");
                }
                String nickname = nickname(backend, params);
                String pwd = BackendServer.param(params, "pwd");
                if (pwd == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "请设置密码");
                }
                checkCode(backend, phone, BackendServer.param(params, "code"), true);
                JSONObject user = newUser(backend, phone, nickname, BackendServer.param(params, "sex"), null);
                user.put("password_md5", pwd.toLowerCase());
                return loginAs(backend, user);
            }
        });
        // params[phone], params[code]: log in with an SMS code
        backend.register("user.loginwithcode", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                JSONObject user = backend.find("users", "phone", phone);
                if (user == null) {
                    checkCode(backend, phone, BackendServer.param(params, "code"), false);
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号未注册");
                }
                checkCode(backend, phone, BackendServer.param(params, "code"), true);
                return loginAs(backend, user);
            }
        });
        // ---------------------------------------------------------------- password reset
        backend.register("user.findmypsw", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                if (backend.find("users", "phone", phone) == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号未注册");
                }
                sendCode(backend, phone);
                return true;
            }
        });
        backend.register("user.verifyfindpwdcode", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                checkCode(backend, phone(params), BackendServer.param(params, "code"), false);
                return true;
            }
        });
        // params[phone], params[code], params[newPsw] (MD5)
        backend.register("user.resetpswbycode", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                JSONObject user = backend.find("users", "phone", phone);
                if (user == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号未注册");
                }
                String pwd = BackendServer.param(params, "newPsw", "pwd");
                if (pwd == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "请输入新密码");
                }
                checkCode(backend, phone, BackendServer.param(params, "code"), true);
                user.remove("password");
                user.put("password_md5", pwd.toLowerCase());
                // a new password ends the sessions that used the old one
                user.remove("token");
                return true;
            }
        });
        // ---------------------------------------------------------------- phone binding
        backend.register("user.getbindphonecode", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String phone = phone(params);
                JSONObject owner = backend.find("users", "phone", phone);
                if (owner != null && owner != me) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号已绑定其他帐号");
                }
                sendCode(backend, phone);
                return true;
            }
        });
        backend.register("user.bindphone", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String phone = phone(params);
                JSONObject owner = backend.find("users", "phone", phone);
                if (owner != null && owner != me) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号已绑定其他帐号");
                }
                checkCode(backend, phone, BackendServer.param(params, "code"), true);
                me.put("phone", phone);
                return true;
            }
        });
        // ---------------------------------------------------------------- profiles
        // the caller's own profile (sent to the server root)
        backend.register("user.getuserinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                return card(backend, me, me.getString("user_id"), true);
            }
        });
        // another user's profile: params[touserid]
        backend.register("user.getotheruserinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject user = backend.require("users", "user_id", BackendServer.param(params, "touserid", "userid", "user_id"), "用户");
                return card(backend, user, backend.myId(params), false);
            }
        });
        backend.register("user.getmyugc", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                return ugc(backend, backend.requireMe(params));
            }
        });
        backend.register("user.getotherugc", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                return ugc(backend, backend.require("users", "user_id", BackendServer.param(params, "touserid", "userid", "user_id", "otherUid"), "用户"));
            }
        });
        // follow another user: params[touserid]
        backend.register("user.setuserattention", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String other = otherUser(backend, params, me);
                if (!follows(backend, me.getString("user_id"), other)) {
                    JSONObject follow = new JSONObject(true);
                    follow.put("user_id", me.getString("user_id"));
                    follow.put("to_user_id", other);
                    follow.put("time", String.valueOf(BackendServer.now()));
                    backend.list("user_follows").add(follow);
                }
                return true;
            }
        });
        backend.register("user.canceluserattention", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                unfollow(backend, me.getString("user_id"), otherUser(backend, params, me));
                return true;
            }
        });
        // the blacklist: params[to_user], params[reason]
        backend.register("im.snsaddblacklist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String other = otherUser(backend, params, me);
                if (!blocks(backend, me.getString("user_id"), other)) {
                    JSONObject entry = new JSONObject(true);
                    entry.put("user_id", me.getString("user_id"));
                    entry.put("to_user_id", other);
                    entry.put("reason", BackendServer.param(params, "reason") == null ? "" : BackendServer.param(params, "reason").trim());
                    entry.put("time", String.valueOf(BackendServer.now()));
                    backend.list("blacklist").add(entry);
                }
                // blacklisting cancels the follows between the two
                unfollow(backend, me.getString("user_id"), other);
                unfollow(backend, other, me.getString("user_id"));
                return true;
            }
        });
        backend.register("im.snsdeleteblacklist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String other = otherUser(backend, params, me);
                for (JSONObject entry : backend.where("blacklist", "user_id", me.getString("user_id"))) {
                    if (other.equals(entry.getString("to_user_id"))) {
                        backend.list("blacklist").remove(entry);
                    }
                }
                return true;
            }
        });
        backend.register("user.checknicknameenable", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String nickname = BackendServer.param(params, "nickname", "name");
                return nickname != null && backend.find("users", "nickname", nickname) == null;
            }
        });
        // ---------------------------------------------------------------- third-party sign-in
        backend.register("user.existthirdpartinfo4login", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return thirdUser(backend, params) != null;
            }
        });
        backend.register("user.loginwiththirdpartinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject user = thirdUser(backend, params);
                if (user == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该帐号尚未绑定手机号");
                }
                return loginAs(backend, user);
            }
        });
        // a code to bind params[phone] to a third-party sign-in; the account of that phone comes along
        backend.register("user.applyverifycode4thirdpartinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                sendCode(backend, phone);
                BackendServer.Reply reply = new BackendServer.Reply(null);
                JSONObject owner = backend.find("users", "phone", phone);
                if (owner != null) {
                    JSONObject simple = new JSONObject(true);
                    simple.put("user_id", owner.getString("user_id"));
                    simple.put("nickname", owner.getString("nickname"));
                    simple.put("avatar", owner.getString("avatar"));
                    simple.put("phone", phone);
                    reply.put("user_simply_info_of_phone", simple);
                }
                return reply;
            }
        });
        backend.register("user.verifycode4thirdpartinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                checkCode(backend, phone(params), BackendServer.param(params, "code"), false);
                return true;
            }
        });
        // ties the sign-in (params[openId], params[thirdName]) to the account of params[phone]
        backend.register("user.registthirdpartinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                JSONObject user = backend.find("users", "phone", phone);
                if (user == null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号未注册");
                }
                checkCode(backend, phone, BackendServer.param(params, "code"), true);
                link(backend, user, params);
                return true;
            }
        });
        // a new account for a third-party sign-in, on a verified phone
        backend.register("user.registwiththirdpartinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String phone = phone(params);
                if (backend.find("users", "phone", phone) != null) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该手机号已注册");
                }
                String nickname = nickname(backend, params);
                checkCode(backend, phone, BackendServer.param(params, "code"), true);
                JSONObject user = newUser(backend, phone, nickname, BackendServer.param(params, "sex"), BackendServer.param(params, "avatar"));
                link(backend, user, params);
                return loginAs(backend, user);
            }
        });
        // the one-step third-party login: a linked sign-in logs in; step 1 of a new one answers
        // whether its nickname is free; step 2 makes the account
        backend.register("user.thirdpartylogin", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject user = thirdUser(backend, params);
                if (user != null) {
                    return loginAs(backend, user);
                }
                String nickname = BackendServer.param(params, "nickname");
                boolean free = nickname != null && backend.find("users", "nickname", nickname) == null;
                if (!"2".equals(BackendServer.param(params, "step"))) {
                    JSONObject data = new JSONObject(true);
                    data.put("nickEnable", free ? 1 : 0);
                    return data;
                }
                if (!free) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "昵称已被使用");
                }
                user = newUser(backend, null, nickname, BackendServer.param(params, "sex"), BackendServer.param(params, "avatar"));
                link(backend, user, params);
                return loginAs(backend, user);
            }
        });
        // binds a third-party account to the caller: params[openid], params[thirdName], params[token]
        backend.register("user.savethirdpartytoken", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject user = backend.find("users", "user_id", BackendServer.param(params, "userid"));
                if (user == null) {
                    user = backend.requireMe(params);
                }
                JSONObject other = thirdUser(backend, params);
                if (other != null && other != user) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "该帐号已绑定其他用户");
                }
                link(backend, user, params);
                return true;
            }
        });
        // ---------------------------------------------------------------- game account bindings
        // the bound game accounts of the caller, or of params[otherUid]
        backend.register("user.getgamebindinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String userId = BackendServer.param(params, "otherUid");
                if (userId == null) {
                    userId = backend.requireMe(params).getString("user_id");
                }
                JSONArray data = new JSONArray();
                for (JSONObject bind : backend.where("game_binds", "user_id", userId)) {
                    JSONObject item = bind.clone();
                    item.remove("user_id");
                    data.add(item);
                }
                return data;
            }
        });
        // stores the template fields sent (params[<field>]); params[key] is the binding to change, "0" a new one;
        // a server sent by id gets its name
        backend.register("user.addgamebindinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String key = BackendServer.param(params, "key");
                JSONObject bind = key == null || "0".equals(key) ? null : backend.find("game_binds", "id", key);
                if (bind != null && !me.getString("user_id").equals(bind.getString("user_id"))) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "绑定信息不存在");
                }
                if (bind == null) {
                    bind = new JSONObject(true);
                    bind.put("id", backend.nextId("game_binds", "id"));
                    bind.put("user_id", me.getString("user_id"));
                    backend.list("game_binds").add(bind);
                }
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String name = param.getKey();
                    if (name.startsWith("params[") && name.endsWith("]")) {
                        String field = name.substring("params[".length(), name.length() - 1);
                        if (!"key".equals(field) && !"token".equals(field)) {
                            bind.put(field, param.getValue());
                        }
                    }
                }
                // the name of the server picked by id, from the server list
                for (JSONObject group : backend.items("game_servers")) {
                    for (Object server : group.getJSONArray("list")) {
                        if (((JSONObject) server).getString("id").equals(bind.getString("server"))) {
                            bind.put("server_name", ((JSONObject) server).getString("name"));
                        }
                    }
                }
                return true;
            }
        });
        // the game servers (two-level list: groups and their servers)
        backend.register("user.getserverlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return backend.list("game_servers");
            }
        });
        // the game info of the caller's profile (free text fields)
        backend.register("user.savegameinfo", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject info = new JSONObject(true);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String name = param.getKey();
                    if (name.startsWith("params[") && name.endsWith("]")) {
                        info.put(name.substring("params[".length(), name.length() - 1), param.getValue());
                    }
                }
                me.put("gameinfo", info.toJSONString());
                return true;
            }
        });
        // the followers (user.getfanslist) and the followed users (user.getattentionlist) of
        // params[touserid], by params[page] from 1; state "1" when the caller follows the row's user
        backend.register("user.getfanslist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                return followList(backend, params, true);
            }
        });
        backend.register("user.getattentionlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                return followList(backend, params, false);
            }
        });
        // the task centre: every task, its button shown while the caller has not done it
        backend.register("taskcenter.list", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONArray data = new JSONArray();
                for (JSONObject task : backend.items("tasks")) {
                    JSONObject item = BackendServer.pick(task, "id", "name", "content", "score_type", "score_a", "score_b",
                            "btn_text", "btn_jump_type", "btn_jump_text");
                    item.put("btn_display", taskDone(backend, me, task.getString("kind")) ? "0" : "1");
                    data.add(item);
                }
                return data;
            }
        });
        // the caller's coins (sent to the server root)
        backend.register("coins.info", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject data = new JSONObject(true);
                data.put("a_coins", me.getString("a_coins") == null ? "0" : me.getString("a_coins"));
                data.put("b_coins", me.getString("b_coins") == null ? "0" : me.getString("b_coins"));
                return data;
            }
        });
    }

    /** A page of a user's followers or followed users (UserFanListBean), newest follow first. */
    private static BackendServer.Reply followList(BackendServer backend, Map<String, String> params, boolean fans)
            throws BackendServer.Refusal {
        String userId = BackendServer.param(params, "touserid", "userid", "user_id");
        if (userId == null) {
            userId = backend.requireMe(params).getString("user_id");
        }
        List<JSONObject> follows = backend.where("user_follows", fans ? "to_user_id" : "user_id", userId);
        BackendServer.sortDesc(follows, "time");
        String viewer = backend.myId(params);
        List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject follow : BackendServer.page(follows, BackendServer.paramInt(params, 1, "page"), 20)) {
            String other = follow.getString(fans ? "user_id" : "to_user_id");
            JSONObject author = author(backend, other);
            JSONObject user = backend.find("users", "user_id", other);
            JSONObject row = new JSONObject(true);
            row.put("id", other);
            row.put("user_id", other);
            row.put("nickname", author.getString("name"));
            row.put("avatar_small", author.getString("avatar"));
            row.put("sex", user == null ? 0 : user.getIntValue("sex"));
            row.put("age", user == null ? "" : age(user.getString("birth")));
            row.put("signature", user == null ? "" : user.getString("signature"));
            row.put("state", follows(backend, viewer, other) ? "1" : "0");
            rows.add(row);
        }
        return BackendServer.listReply(rows, 20);
    }

    private static String age(String birth) {
        if (birth == null || !birth.matches("\\d{4}-.*")) {
            return "";
        }
        int year = Integer.parseInt(birth.substring(0, 4));
        return String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - year);
    }

    /** Whether the user has done the task of this kind. */
    private static boolean taskDone(BackendServer backend, JSONObject user, String kind) {
        if ("bind_mobile".equals(kind)) {
            return user.getString("phone") != null && !user.getString("phone").isEmpty();
        } else if ("profile".equals(kind)) {
            return user.getString("signature") != null && !user.getString("signature").isEmpty();
        } else if ("daily_share".equals(kind)) {
            long today = BackendServer.dayStart(BackendServer.now());
            for (JSONObject share : backend.where("shares", "user_id", user.getString("user_id"))) {
                if (BackendServer.toLong(share.getString("time"), 0) >= today) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ accounts

    static String passwordMd5(JSONObject user) {
        if (user.getString("password_md5") != null) {
            return user.getString("password_md5");
        }
        return user.getString("password") == null ? null : BackendServer.md5(user.getString("password"));
    }

    /** Starts a session for the user: a new token, the session user; the reply is the full profile. */
    static JSONObject loginAs(BackendServer backend, JSONObject user) {
        user.put("token", backend.randomHex(16));
        user.put("last_login", String.valueOf(BackendServer.now()));
        backend.login(user);
        return card(backend, user, user.getString("user_id"), true);
    }

    static JSONObject newUser(BackendServer backend, String phone, String nickname, String sex, String avatar) {
        JSONObject user = new JSONObject(true);
        String id = String.valueOf(Math.max(10001, BackendServer.toLong(backend.nextId("users", "user_id"), 10001)));
        user.put("user_id", id);
        user.put("phone", phone == null ? "" : phone);
        user.put("nickname", nickname);
        user.put("avatar", avatar == null || avatar.isEmpty() ? "${server}static/avatar_" + id + ".png" : avatar);
        user.put("sex", "2".equals(sex) ? 2 : 1);
        user.put("signature", "");
        user.put("city", "");
        user.put("birth", "");
        user.put("qq", "");
        user.put("email", "");
        user.put("privilege", "0");
        user.put("created", String.valueOf(BackendServer.now()));
        user.put("invite_code", Long.toString(BackendServer.toLong(id, 0) * 7919L, 36).toUpperCase());
        user.put("a_coins", "0");
        user.put("b_coins", "0");
        user.put("userLogoFrameId", "0");
        user.put("im_id", id);
        backend.list("users").add(user);
        return user;
    }

    private static String phone(Map<String, String> params) throws BackendServer.Refusal {
        String phone = BackendServer.param(params, "phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "请输入正确的手机号");
        }
        return phone;
    }

    private static String nickname(BackendServer backend, Map<String, String> params) throws BackendServer.Refusal {
        String nickname = BackendServer.param(params, "nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "请填写昵称");
        }
        if (backend.find("users", "nickname", nickname.trim()) != null) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "昵称已被使用");
        }
        return nickname.trim();
    }

    private static String otherUser(BackendServer backend, Map<String, String> params, JSONObject me) throws BackendServer.Refusal {
        String other = BackendServer.param(params, "touserid", "to_user", "user_id");
        if (other == null || (backend.find("users", "user_id", other) == null && backend.find("roles", "user_id", other) == null)) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "用户不存在");
        }
        if (other.equals(me.getString("user_id"))) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "不能对自己操作");
        }
        return other;
    }

    // ------------------------------------------------------------------ SMS codes

    static void sendCode(BackendServer backend, String phone) {
        for (JSONObject old : backend.where("sms", "phone", phone)) {
            backend.list("sms").remove(old);
        }
        String code = String.format("%04d", backend.randomInt(10000));
        JSONObject sms = new JSONObject(true);
        sms.put("phone", phone);
        sms.put("code", code);
        sms.put("time", String.valueOf(BackendServer.now()));
        backend.list("sms").add(sms);
        System.out.println("[sms] " + phone + " -> " + code);
    }

    static void checkCode(BackendServer backend, String phone, String code, boolean spend) throws BackendServer.Refusal {
        for (JSONObject sms : backend.where("sms", "phone", phone)) {
            boolean fresh = BackendServer.now() - BackendServer.toLong(sms.getString("time"), 0) <= CODE_LIFETIME;
            if (fresh && sms.getString("code").equals(code)) {
                if (spend) {
                    backend.list("sms").remove(sms);
                }
                return;
            }
        }
        throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "验证码错误或已过期");
    }

    static String pendingCode(BackendServer backend, String phone) {
        for (JSONObject sms : backend.where("sms", "phone", phone)) {
            if (BackendServer.now() - BackendServer.toLong(sms.getString("time"), 0) <= CODE_LIFETIME) {
                return sms.getString("code");
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ third-party links

    private static JSONObject thirdUser(BackendServer backend, Map<String, String> params) {
        String openId = BackendServer.param(params, "openId", "openid");
        String thirdName = BackendServer.param(params, "thirdName");
        for (JSONObject link : backend.where("third_accounts", "open_id", openId)) {
            if (thirdName == null || thirdName.equalsIgnoreCase(link.getString("third_name"))) {
                return backend.find("users", "user_id", link.getString("user_id"));
            }
        }
        return null;
    }

    private static void link(BackendServer backend, JSONObject user, Map<String, String> params) throws BackendServer.Refusal {
        String openId = BackendServer.param(params, "openId", "openid");
        String thirdName = BackendServer.param(params, "thirdName");
        if (openId == null || thirdName == null) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "第三方帐号信息不完整");
        }
        for (JSONObject link : backend.where("third_accounts", "open_id", openId)) {
            backend.list("third_accounts").remove(link);
        }
        JSONObject link = new JSONObject(true);
        link.put("user_id", user.getString("user_id"));
        link.put("third_name", thirdName.toLowerCase());
        link.put("open_id", openId);
        link.put("token", BackendServer.param(params, "thirdToken", "token"));
        backend.list("third_accounts").add(link);
    }

    // ------------------------------------------------------------------ profiles

    static boolean follows(BackendServer backend, String userId, String otherId) {
        for (JSONObject follow : backend.where("user_follows", "user_id", userId)) {
            if (follow.getString("to_user_id").equals(otherId)) {
                return true;
            }
        }
        return false;
    }

    /** Drops userId's follow of otherId. */
    static void unfollow(BackendServer backend, String userId, String otherId) {
        for (JSONObject follow : backend.where("user_follows", "user_id", userId)) {
            if (otherId.equals(follow.getString("to_user_id"))) {
                backend.list("user_follows").remove(follow);
            }
        }
    }

    static boolean blocks(BackendServer backend, String userId, String otherId) {
        for (JSONObject entry : backend.where("blacklist", "user_id", userId)) {
            if (entry.getString("to_user_id").equals(otherId)) {
                return true;
            }
        }
        return false;
    }

    /** A profile (UserBean.UserMasterBean) as the viewer sees it; the token only for its owner. */
    static JSONObject card(BackendServer backend, JSONObject user, String viewer, boolean own) {
        String id = user.getString("user_id");
        JSONObject card = new JSONObject(true);
        card.put("id", id);
        card.put("user_id", id);
        if (own) {
            card.put("token", user.getString("token"));
            card.put("phone", user.getString("phone"));
            card.put("email", user.getString("email"));
            card.put("qq", user.getString("qq"));
            card.put("birth", user.getString("birth"));
            card.put("privilege", user.getString("privilege"));
            List<JSONObject> links = backend.where("third_accounts", "user_id", id);
            card.put("third_part_user", !links.isEmpty());
            if (!links.isEmpty()) {
                card.put("appOpenID", links.get(0).getString("open_id"));
                card.put("appOpenToken", links.get(0).getString("token"));
            }
        }
        card.put("nickname", user.getString("nickname"));
        card.put("avatar", user.getString("avatar"));
        card.put("avatar_small", user.getString("avatar"));
        card.put("sex", user.getIntValue("sex"));
        // the app reads the registration time as "yyyy-MM-dd HH:mm:ss" (UserManager.getRegisteredDays)
        card.put("created", BackendServer.format(BackendServer.toLong(user.getString("created"), 0), "yyyy-MM-dd HH:mm:ss"));
        card.put("city", user.getString("city"));
        card.put("signature", user.getString("signature"));
        card.put("userLogoFrameId", user.getString("userLogoFrameId"));
        card.put("inviteCode", user.getString("invite_code"));
        card.put("publishes", String.valueOf(Community.postsOf(backend, id).size()));
        card.put("attentions", String.valueOf(backend.where("user_follows", "user_id", id).size()
                + backend.where("role_follows", "user_id", id).size()));
        card.put("fans", String.valueOf(backend.where("user_follows", "to_user_id", id).size()));
        card.put("photos", "0");
        card.put("user_fav", String.valueOf(backend.where("favourites", "user_id", id).size()));
        card.put("user_reply", String.valueOf(backend.where("comments", "user_id", id).size()));
        card.put("attented_me", follows(backend, id, viewer) ? "1" : "0");
        card.put("attented_user", follows(backend, viewer, id) ? "1" : "0");
        card.put("is_black", blocks(backend, viewer, id));
        card.put("notify_type", "0");
        card.put("reject_stranger_msg", "0");
        return card;
    }

    /** The counters of a profile page (UserUgcBean). */
    static JSONObject ugc(BackendServer backend, JSONObject user) {
        String id = user.getString("user_id");
        JSONObject data = new JSONObject(true);
        data.put("id", id);
        data.put("user_topic", String.valueOf(Community.postsOf(backend, id).size()));
        data.put("user_reply", String.valueOf(backend.where("comments", "user_id", id).size()));
        StringBuilder games = new StringBuilder();
        for (JSONObject bind : backend.where("game_binds", "user_id", id)) {
            if (games.length() > 0) {
                games.append("；");
            }
            games.append(Games.gameName(backend, bind.getString("game"))).append(" ")
                    .append(bind.getString("server_name") == null ? "" : bind.getString("server_name")).append(" ")
                    .append(bind.getString("role_name") == null ? "" : bind.getString("role_name"));
        }
        data.put("gameinfo", user.getString("gameinfo") != null ? user.getString("gameinfo") : games.toString().trim());
        return data;
    }

    /** Who wrote something: a user or an esports account; id, name, avatar, sex, badge, editor. */
    static JSONObject author(BackendServer backend, String id) {
        JSONObject author = new JSONObject(true);
        JSONObject user = backend.find("users", "user_id", id);
        if (user != null) {
            author.put("id", id);
            author.put("name", user.getString("nickname"));
            author.put("avatar", user.getString("avatar"));
            author.put("gender", String.valueOf(user.getIntValue("sex")));
            author.put("frame", user.getString("userLogoFrameId") == null ? "0" : user.getString("userLogoFrameId"));
            author.put("editor", user.getIntValue("editor") == 1 ? "1" : "0");
            author.put("role_type", "0");
            return author;
        }
        JSONObject role = backend.find("roles", "user_id", id);
        author.put("id", id == null ? "" : id);
        author.put("name", role == null ? "已注销用户" : role.getString("name"));
        author.put("avatar", role == null ? "" : role.getString("logo"));
        author.put("gender", "0");
        author.put("frame", "0");
        author.put("editor", "0");
        author.put("role_type", role == null ? "0" : role.getString("role_type"));
        return author;
    }
}
