// Stand-in replacement server for tests and the start command (content and SNS part); not the product's server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Content API (/happycase2015/app/) and SNS API (/snsapi/). Nodes (cases, challenges, articles,
 * debates, expert comments, interviews) are the data.json objects with a "kind"; comments, votes,
 * poll answers, debate sides and likes are kept per user in memory.
 */
final class Content {
    private static final String APP = "/happycase2015/app/", SNS = "/snsapi/";
    private static final String[] CASE_KEYS = {"nid", "title", "number", "vote_num", "tag", "created", "is_perfect", "is_comment"};
    private static final String[] ARTICLE_KEYS = {"nid", "title", "thumbnail", "created"};
    private static final String[] INTERVIEW_KEYS = {"nid", "title", "thumbnail", "created", "client", "time", "uri"};

    private final Auth auth;
    /**
     * All content, comments, votes, likes, poll answers, debate sides and feeds live only in these
     * in-memory maps and lists, built from data.json at start, so every change made through the
     * routes is lost when the server stops.
     */
    private final Map<String, JsonObject> nodes = new LinkedHashMap<>();  // nid -> node (with "kind")
    private final Set<String> debateSides = new HashSet<>();               // left_id / right_id values
    private final JsonArray categories, slides;
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, JsonObject> talks = new HashMap<>();         // talk id and uri -> talk
    private final List<JsonObject> feeds = new ArrayList<>();
    private final Map<String, Set<String>> caseVotes = new HashMap<>(), praises = new HashMap<>();
    private final Map<String, Map<String, String>> pollAnswers = new HashMap<>(), sides = new HashMap<>();
    private int nextCid;

    Content(JsonObject data, Auth auth) {
        this.auth = auth;
        String[][] kinds = {{"cases", "case"}, {"challenges", "challenge"}, {"articles", "article"},
                {"debates", "debate"}, {"expert_comments", "expert"}, {"interviews", "interview"}};
        for (String[] k : kinds) {
            for (JsonElement e : data.getAsJsonArray(k[0])) {
                JsonObject n = e.getAsJsonObject();
                n.addProperty("kind", k[1]);
                nodes.put(n.get("nid").getAsString(), n);
                if (k[1].equals("debate")) {
                    debateSides.add(n.get("left_id").getAsString());
                    debateSides.add(n.get("right_id").getAsString());
                }
                if (n.has("talk")) {
                    JsonObject talk = n.getAsJsonObject("talk");
                    talk.addProperty("uri", n.get("uri").getAsString());
                    talks.put(talk.get("id").getAsString(), talk);
                    talks.put(n.get("uri").getAsString(), talk);
                }
            }
        }
        categories = data.getAsJsonArray("categories");
        slides = data.getAsJsonArray("slides");
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            comments.add(c);
            nextCid = Math.max(nextCid, c.get("cid").getAsInt());
        }
    }

    void addRoutes(StubServer s) {
        s.route(APP + "get/category/list", (q, g) -> message(categoryTree()));
        s.route(APP + "get/index/scroll", (q, g) -> message(slides));
        s.route(APP + "get/list/article/(\\d+)", (q, g) -> message(page(items("article", null, ARTICLE_KEYS, null), q, g[0])));
        s.route(APP + "get/case/good/(\\d+)", (q, g) -> message(page(items("case", null, CASE_KEYS, null), q, g[0])));
        s.route(APP + "get/goodcase/list/([^/]+)/(\\d+)", (q, g) -> message(page(items("case", g[0], CASE_KEYS, null), q, g[1])));
        // A search that finds nothing answers with no list, which the app shows as "无搜索结果！".
        s.route(APP + "search", (q, g) -> search(q.get("nid")).isEmpty() ? message(JsonNull.INSTANCE)
                : message(page(search(q.get("nid")), q, "10")));
        s.route(APP + "get/list/debate/(\\d+)", (q, g) -> message(page(items("debate", null, null, user(q)), q, g[0])));
        s.route(APP + "get/list/expert_comment/(\\d+)", (q, g) -> message(page(items("expert", null, null, null), q, g[0])));
        s.route(APP + "get/list/interview/(\\d+)", (q, g) -> message(page(items("interview", null, INTERVIEW_KEYS, null), q, g[0])));
        s.route(APP + "user/login", (q, g) -> userLogin(q));
        s.route(APP + "detail/([^/]+)", (q, g) -> nodes.containsKey(g[0]) ? message(view(nodes.get(g[0]), user(q)))
                : Reply.json(404, "{\"message\":null}"));
        s.route(APP + "debate/comment/list/([^/]+)/([^/]+)/(\\d+)", (q, g) -> message(page(topComments(g[0], g[1], user(q)), q, g[2])));
        s.route(APP + "debate/([^/]+)/([^/]+)", (q, g) -> takeSide(g[0], g[1], user(q)));
        s.route(APP + "add/comment_s/([^/]+)", (q, g) -> addComment(g[0], q));
        s.route(APP + "get/comment_s/list/([^/]+)/(\\d+)", (q, g) -> message(page(topComments(g[0], null, user(q)), q, g[1])));
        s.route(APP + "poll/([^/]+)", (q, g) -> poll(g[0], q.get("tag"), user(q)));
        s.route(APP + "vote/([^/]+)", (q, g) -> vote(g[0], user(q)));
        s.route(APP + "praise/([^/]+)", (q, g) -> praise(g[0], user(q)));
        s.route(SNS + "talk/(\\d+)/dialog/list", (q, g) -> dialog(g[0]));
        s.route(SNS + "talk/([^/]+)", (q, g) -> talk(g[0]));
        s.route(SNS + "home/feeds/add", (q, g) -> addFeed(q));
    }

    /** The user of a request: the owner of its token, else userName, else u; null for a guest. */
    private String user(Req q) {
        String byToken = auth.userOfToken(q.get("token"));
        if (byToken != null) return byToken;
        for (String key : new String[]{"userName", "u"}) {
            if (q.get(key) != null && !q.get(key).trim().isEmpty()) return q.get(key).trim();
        }
        return null;
    }

    // ---- lists --------------------------------------------------------------------------------

    private static Reply message(JsonElement message) {
        JsonObject o = new JsonObject();
        o.add("message", message);
        return Reply.json(o);
    }

    private static JsonObject page(List<JsonObject> all, Req q, String size) {
        int limit = Integer.parseInt(size), page = 1;
        try {
            page = Math.max(1, Integer.parseInt(q.get("page")));
        } catch (RuntimeException ignored) {
            // no or bad page: the first
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(all.get(i));
        JsonObject m = new JsonObject();
        m.addProperty("total", all.size());
        m.addProperty("limit", limit);
        m.add("list", list);
        return m;
    }

    /** Nodes of one kind (cases optionally in a category or its subcategories), trimmed to keys. */
    private List<JsonObject> items(String kind, String tid, String[] keys, String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : nodes.values()) {
            if (!kind.equals(n.get("kind").getAsString())) continue;
            if (tid != null && !inCategory(n.get("tid").getAsString(), tid)) continue;
            out.add(pick(view(n, user), keys));
        }
        return out;
    }

    private List<JsonObject> search(String keyword) {
        List<JsonObject> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        if (k.isEmpty()) return out;
        for (JsonObject n : nodes.values()) {
            if (n.get("kind").getAsString().equals("case")
                    && (n.get("nid").getAsString().equals(k) || n.get("title").getAsString().toLowerCase().contains(k)
                    || n.get("tag").getAsString().toLowerCase().contains(k))) {
                out.add(pick(view(n, null), CASE_KEYS));
            }
        }
        return out;
    }

    private boolean inCategory(String caseTid, String tid) {
        if (caseTid.equals(tid)) return true;
        for (JsonElement c : categories) {
            JsonObject cat = c.getAsJsonObject();
            if (!cat.get("tid").getAsString().equals(tid) || !cat.has("sub")) continue;
            for (JsonElement sub : cat.getAsJsonArray("sub")) {
                if (sub.getAsJsonObject().get("tid").getAsString().equals(caseTid)) return true;
            }
        }
        return false;
    }

    private JsonArray categoryTree() {
        JsonArray out = new JsonArray();
        for (JsonElement c : categories) {
            JsonObject cat = c.getAsJsonObject().deepCopy();
            if (!cat.has("sub")) cat.add("sub", new JsonArray());
            for (JsonElement sub : cat.getAsJsonArray("sub")) {
                sub.getAsJsonObject().addProperty("total", String.valueOf(items("case", sub.getAsJsonObject().get("tid").getAsString(), CASE_KEYS, null).size()));
            }
            cat.addProperty("total", items("case", cat.get("tid").getAsString(), CASE_KEYS, null).size());
            out.add(cat);
        }
        return out;
    }

    private static JsonObject pick(JsonObject from, String[] keys) {
        if (keys == null) return from;
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k) : JsonNull.INSTANCE);
        return o;
    }

    // ---- details ------------------------------------------------------------------------------

    /** A node as the client sees it: the union of keys for its kind, with counts and per-user state. */
    private JsonObject view(JsonObject node, String user) {
        JsonObject v = node.deepCopy();
        String kind = v.remove("kind").getAsString(), nid = v.get("nid").getAsString();
        v.addProperty("comment_count", countComments(nid));
        if (kind.equals("case")) {
            JsonArray ppts = v.getAsJsonArray("ppt_images");
            v.add("ppts", ppts);
            v.add("ppt_thumbnail", ppts.size() > 0 ? ppts.get(0) : JsonNull.INSTANCE);
            v.add("recommentReason", v.get("recommend_reason"));
            v.add("expertName", v.get("expert_name"));
            v.add("expertComment", v.get("expert_comment"));
            v.add("body", v.get("summary"));
            v.addProperty("vote_state", caseVotes.getOrDefault(nid, Collections.<String>emptySet()).contains(user) ? "1" : "0");
        } else if (kind.equals("challenge")) {
            v.add("choiceList", choices(node));
            v.remove("choices");
            Map<String, String> answers = pollAnswers.getOrDefault(v.get("vote_nid").getAsString(), Collections.<String, String>emptyMap());
            v.addProperty("form", user == null || !answers.containsKey(user));
            v.addProperty("vote_state", user != null && answers.containsKey(user) ? "1" : "0");
        } else if (kind.equals("debate")) {
            int left = v.get("left_count").getAsInt(), right = v.get("right_count").getAsInt(), total = left + right;
            int rightPercent = total == 0 ? 0 : Math.round(right * 100f / total);
            v.addProperty("left_count", String.valueOf(left));
            v.addProperty("right_count", String.valueOf(right));
            v.addProperty("right_percent", rightPercent);
            v.addProperty("left_percent", total == 0 ? 0 : 100 - rightPercent);
            String side = user == null ? null : sides.getOrDefault(nid, Collections.<String, String>emptyMap()).get(user);
            v.addProperty("support_type", side == null ? "0" : side);
            v.addProperty("support_log", side != null);
            v.addProperty("comment_count", countComments(v.get("left_id").getAsString()) + countComments(v.get("right_id").getAsString()));
        } else if (kind.equals("expert")) {
            JsonArray cases = new JsonArray();
            for (JsonElement c : v.getAsJsonArray("cases")) {
                if (nodes.containsKey(c.getAsString())) cases.add(pick(view(nodes.get(c.getAsString()), user), CASE_KEYS));
            }
            v.remove("cases");
            v.add("comment_case", cases);
        } else if (kind.equals("interview")) {
            v.remove("talk");
        }
        return v;
    }

    private static JsonArray choices(JsonObject challenge) {
        JsonArray out = new JsonArray();
        int total = 0;
        for (JsonElement c : challenge.getAsJsonArray("choices")) total += c.getAsJsonObject().get("votes").getAsInt();
        for (JsonElement e : challenge.getAsJsonArray("choices")) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            int votes = c.get("votes").getAsInt();
            o.add("choice", c.get("choice"));
            o.add("choice_id", c.get("choice_id"));
            o.add("title", c.get("choice"));
            o.add("tag", c.get("choice_id"));
            o.addProperty("votes", votes);
            o.addProperty("percentage", total == 0 ? 0 : Math.round(votes * 100f / total));
            o.addProperty("write_in", "0");
            out.add(o);
        }
        return out;
    }

    private Reply userLogin(Req q) {
        String user = auth.userOfToken(q.get("token"));
        JsonObject m = null;
        if (user != null) {
            m = new JsonObject();
            m.addProperty("nid", "");
            m.addProperty("title", user);
        }
        return message(m == null ? JsonNull.INSTANCE : m);
    }

    // ---- votes, polls, debate sides, likes ----------------------------------------------------

    private static Reply outcome(boolean success, JsonElement message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("status", success ? 1 : 0);
        o.add("message", message);
        return Reply.json(o);
    }

    private static Reply failure(String text) {
        return outcome(false, new JsonPrimitive(text));
    }

    private Reply vote(String nid, String user) {
        JsonObject n = nodes.get(nid);
        if (n == null || !n.get("kind").getAsString().equals("case")) return failure("病例不存在");
        if (user == null) return failure("请先登录");
        Set<String> voters = caseVotes.computeIfAbsent(nid, k -> new HashSet<>());
        if (!voters.add(user)) return failure("您已经投过票了");
        n.addProperty("vote_num", n.get("vote_num").getAsInt() + 1);
        JsonObject m = new JsonObject();
        m.addProperty("vote_num", n.get("vote_num").getAsString());
        m.addProperty("msg", "投票成功");
        return outcome(true, m);
    }

    private Reply poll(String voteId, String choiceId, String user) {
        for (JsonObject n : nodes.values()) {
            if (!n.has("vote_nid") || !n.get("vote_nid").getAsString().equals(voteId)) continue;
            JsonObject chosen = null;
            for (JsonElement c : n.getAsJsonArray("choices")) {
                if (c.getAsJsonObject().get("choice_id").getAsString().equals(choiceId)) chosen = c.getAsJsonObject();
            }
            if (user == null || chosen == null) break;
            Map<String, String> answers = pollAnswers.computeIfAbsent(voteId, k -> new HashMap<>());
            if (!answers.containsKey(user)) {
                answers.put(user, choiceId);
                chosen.addProperty("votes", chosen.get("votes").getAsInt() + 1);
            }
            JsonObject m = new JsonObject();
            m.add("answer", n.get("answer"));
            m.add("results", choices(n));
            return message(m);
        }
        return message(JsonNull.INSTANCE);
    }

    private Reply takeSide(String nid, String type, String user) {
        JsonObject n = nodes.get(nid);
        if (n == null || !n.get("kind").getAsString().equals("debate") || user == null || !(type.equals("1") || type.equals("2"))) {
            return outcome(false, JsonNull.INSTANCE);
        }
        Map<String, String> chosen = sides.computeIfAbsent(nid, k -> new HashMap<>());
        if (chosen.containsKey(user)) return outcome(false, JsonNull.INSTANCE);
        chosen.put(user, type);
        String count = type.equals("1") ? "right_count" : "left_count";
        n.addProperty(count, n.get(count).getAsInt() + 1);
        return outcome(true, view(n, user));
    }

    private Reply praise(String cid, String user) {
        JsonObject c = comment(cid);
        if (c == null) return failure("评论不存在");
        if (user == null) return failure("请先登录");
        if (!praises.computeIfAbsent(cid, k -> new HashSet<>()).add(user)) return failure("您已经赞过了");
        c.addProperty("praise_num", c.get("praise_num").getAsInt() + 1);
        JsonObject m = new JsonObject();
        m.addProperty("praise_num", c.get("praise_num").getAsString());
        m.addProperty("cid", cid);
        m.addProperty("msg", "点赞成功");
        return outcome(true, m);
    }

    // ---- comments -----------------------------------------------------------------------------

    private JsonObject comment(String cid) {
        for (JsonObject c : comments) if (c.get("cid").getAsString().equals(cid)) return c;
        return null;
    }

    private int countComments(String nid) {
        int n = 0;
        for (JsonObject c : comments) if (c.get("nid").getAsString().equals(nid)) n++;
        return n;
    }

    /** Top-level comments on one or two nids, newest first, each with its replies nested. */
    private List<JsonObject> topComments(String nid, String otherNid, String user) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            String on = c.get("nid").getAsString();
            if (c.get("pid").getAsString().equals("0") && (on.equals(nid) || on.equals(otherNid))) out.add(commentView(c, user));
        }
        return out;
    }

    private JsonObject commentView(JsonObject c, String user) {
        JsonObject v = c.deepCopy();
        String cid = c.get("cid").getAsString();
        v.addProperty("praise_num", c.get("praise_num").getAsString());
        v.addProperty("if_praise", user != null && praises.getOrDefault(cid, Collections.<String>emptySet()).contains(user));
        if (!v.has("userface")) v.addProperty("userface", avatar(c.get("name").getAsString()));
        JsonArray children = new JsonArray();
        for (JsonObject r : comments) if (r.get("pid").getAsString().equals(cid)) children.add(commentView(r, user));
        v.add("children", children);
        return v;
    }

    private Reply addComment(String nid, Req q) {
        String body = q.get("comment_body"), pid = q.get("pid") == null || q.get("pid").isEmpty() ? "0" : q.get("pid");
        if (!nodes.containsKey(nid) && !debateSides.contains(nid)) return failure("内容不存在");
        if (body == null || body.trim().isEmpty()) return failure("评论内容不能为空");
        JsonObject parent = pid.equals("0") ? null : comment(pid);
        if (!pid.equals("0") && (parent == null || !parent.get("nid").getAsString().equals(nid))) return failure("回复的评论不存在");
        String user = user(q), name = user != null ? user : "游客";
        JsonObject c = new JsonObject();
        c.addProperty("cid", String.valueOf(++nextCid));
        c.addProperty("nid", nid);
        c.addProperty("pid", pid);
        c.addProperty("name", name);
        c.addProperty("userface", avatar(name));
        c.addProperty("created", now());
        c.addProperty("body", body.trim());
        c.addProperty("praise_num", 0);
        comments.add(c);
        JsonObject m = c.deepCopy();
        m.addProperty("praise_num", "0");
        return outcome(true, m);
    }

    private static String avatar(String name) {
        // Avatar URLs are made up from the hash of the name, with no stored picture behind them;
        // the {base} marker becomes the server URL when the reply is sent, and the /images/ path
        // lands on the route that answers any such request with a one-colour PNG.
        return "{base}/images/avatar/u" + Integer.toHexString(name.hashCode()) + ".png";
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    // ---- SNS ----------------------------------------------------------------------------------

    private Reply talk(String uri) {
        JsonObject talk = talks.get(uri);
        if (talk == null) return Reply.json(404, "{\"item\":null}");
        JsonObject item = talk.deepCopy();
        item.remove("dialog");
        item.addProperty("title", item.get("subject").getAsString());
        JsonObject o = new JsonObject();
        o.add("item", item);
        return Reply.json(o);
    }

    private Reply dialog(String id) {
        JsonObject talk = talks.get(id);
        if (talk == null) return Reply.json(404, "{\"items\":[]}");
        JsonArray items = new JsonArray();
        for (JsonElement e : talk.getAsJsonArray("dialog")) {
            JsonObject d = e.getAsJsonObject(), item = new JsonObject(), content = new JsonObject();
            content.add("name", d.get("name"));
            content.add("body", d.get("body"));
            item.add("ask", d.get("ask"));
            item.add("date", d.get("date"));
            item.add("infoUsername", d.get("name"));
            item.add("infoAvatar", d.get("avatar"));
            item.addProperty("content", StubServer.GSON.toJson(content));
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return Reply.json(o);
    }

    private Reply addFeed(Req q) {
        JsonObject o = new JsonObject();
        String body = q.get("body"), talkId = q.get("talkId");
        boolean ok = body != null && !body.trim().isEmpty() && (talkId == null || talks.containsKey(talkId));
        if (ok) {
            String user = user(q);
            JsonObject feed = new JsonObject();
            feed.addProperty("ask", true);
            feed.addProperty("date", now());
            feed.addProperty("name", user != null ? user : "游客");
            feed.addProperty("avatar", user != null ? user + ".png" : "guest.png");
            feed.addProperty("body", body.trim());
            feeds.add(feed);
            if (talkId != null) talks.get(talkId).getAsJsonArray("dialog").add(feed);
        }
        o.addProperty("status", ok ? 1 : 0);
        o.addProperty("success", ok);
        o.addProperty("message", ok ? "发布成功" : body == null || body.trim().isEmpty() ? "内容不能为空" : "访谈不存在");
        return Reply.json(o);
    }
}
