/*
 * The project's stand-in for the app's backend (see BackendServer): in-memory state seeded from
 * seed.json, renderers and rules. Grading: types 1-2 = prefixes of the options marked answer==1;
 * type 3 = "1" if the first option is marked, else "0"; types 4-5 = text containing the seeded "key".
 */
package stubs.server;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    static final Gson GSON = new Gson();
    static final int PAGE = 10, HOME_PAGE = 3;
    static final JsonObject OK = new JsonObject();

    /** An app-level error: answered as HTTP 200 with this code and message. */
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    public static class User {
        public int id, type;
        public String userid = "", name = "", headpic = "", telephone = "", unionId = "", token = "";
        public final Set<Integer> courses = new LinkedHashSet<>(), done = new HashSet<>();
        public final LinkedHashMap<Integer, String> favorites = new LinkedHashMap<>(), wrong = new LinkedHashMap<>();
        public final Map<Integer, int[]> answers = new HashMap<>(); // question id -> {answers, wrong ones}
    }

    public static class Video {
        public int id, owner, contentId, collegeId, certificateID, numberOfstudents, thumbup, sharecount;
        public long duration;
        public String name = "", cover = "", url = "", authorhead = "";
        public final Set<Integer> likes = new HashSet<>();
    }

    public static class Comment {
        public int id, contentType, contentId, parentId, replayId, user, replayUser, replies;
        public String text = "", replayText = "", time = "";
        public final Set<Integer> likes = new HashSet<>();
    }

    public static class Attempt {
        public int id, user, paper;
        public long start = System.currentTimeMillis(), usetime;
        public double score;
        public JsonObject report;
    }

    static class StudyRecord {
        int id, user, chapter, times;
        long duration;
        StudyRecord(int id, int user, int chapter) { this.id = id; this.user = user; this.chapter = chapter; }
    }

    final String base;
    final Path fileDir;
    int seq = 10000; // generated ids, apart from the seeded ones
    final List<JsonObject> colleges = new ArrayList<>(), configs = new ArrayList<>();
    final JsonObject adverts;
    public final Map<Integer, JsonObject> nodes = new HashMap<>(), contents = new LinkedHashMap<>(),
            questions = new LinkedHashMap<>(), papers = new LinkedHashMap<>();
    final Map<Integer, Integer> parent = new HashMap<>(), depth = new HashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>(), thirdLinks = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    public final Map<Integer, Video> videos = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final Map<Integer, Attempt> attempts = new LinkedHashMap<>();
    final Map<Integer, StudyRecord> records = new HashMap<>();
    final Map<Integer, int[]> questionStats = new HashMap<>(); // question id -> {answers, right ones}

    Store(String base) throws IOException {
        this.base = base;
        fileDir = Files.createTempDirectory("ssx-server-files");
        InputStream res = Store.class.getResourceAsStream("/seed.json");
        JsonObject seed;
        try (InputStream in = res != null ? res : new FileInputStream("stubs/server/seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("configs")) {
            JsonElement v = e.getAsJsonObject().get("value");
            configs.add(o("name", s(e.getAsJsonObject(), "name"), "value", v.isJsonPrimitive() ? v.getAsString() : v.toString(),
                    "timestamp", System.currentTimeMillis()));
        }
        adverts = seed.getAsJsonObject("adverts");
        for (JsonElement e : seed.getAsJsonArray("catalog")) { colleges.add(e.getAsJsonObject()); walk(e.getAsJsonObject(), 0, 1); }
        seed.getAsJsonArray("contents").forEach(e -> contents.put(id(e), e.getAsJsonObject()));
        seed.getAsJsonArray("questions").forEach(e -> questions.put(id(e), e.getAsJsonObject()));
        seed.getAsJsonArray("papers").forEach(e -> papers.put(id(e), e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("videos")) { Video v = GSON.fromJson(e, Video.class); videos.put(v.id, v); }
    }

    void walk(JsonObject n, int par, int d) {
        int id = id(n);
        nodes.put(id, n);
        parent.put(id, par);
        depth.put(id, d);
        if (n.has("sub")) for (JsonElement e : n.getAsJsonArray("sub")) walk(e.getAsJsonObject(), id, d + 1);
    }

    /** The SMS code now valid for a telephone (null once used), for tests. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public synchronized User userByPhone(String phone) {
        return users.values().stream().filter(u -> u.telephone.equals(phone)).findFirst().orElse(null);
    }

    // ---- helpers ----
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else if (v != null) j.addProperty(k, v.toString());
        }
        return j;
    }

    static int id(JsonElement e) { return e.getAsJsonObject().get("id").getAsInt(); }
    static String s(JsonObject j, String k) { return j.has(k) ? j.get(k).getAsString() : ""; }
    static int i(JsonObject j, String k) { return j.has(k) ? j.get(k).getAsInt() : 0; }
    static int intOr(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
    static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
    static String now() { return fmt(System.currentTimeMillis()); }
    static String str(Map<String, String> q, String k) { return q.getOrDefault(k, ""); }

    static int num(Map<String, String> q, String k) {
        int n = intOr(str(q, k), Integer.MIN_VALUE);
        if (n == Integer.MIN_VALUE) throw new ApiError(400, "missing or bad " + k);
        return n;
    }

    static String text(Map<String, String> q, String k) {
        if (str(q, k).isEmpty()) throw new ApiError(400, k + " is empty");
        return q.get(k);
    }

    static User need(User me) {
        if (me == null) throw new ApiError(401, "please log in");
        return me;
    }

    static <T> T found(T t, String what) {
        if (t == null) throw new ApiError(404, what + " not found");
        return t;
    }

    static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** A catalogue node by id (of the given depth unless 0): 1 college, 2 certificate, 3 chapter, 6 point. */
    JsonObject node(int id, int d) {
        JsonObject n = nodes.get(id);
        if (n == null || d != 0 && depth.get(id) != d) throw new ApiError(404, "catalog " + id + " not found");
        return n;
    }

    boolean under(int id, int anc) {
        for (int n = id; n != 0; n = parent.getOrDefault(n, 0)) if (n == anc) return true;
        return false;
    }

    /** The ancestor of id at depth d, or 0. */
    int at(int id, int d) {
        for (int n = id; n != 0; n = parent.getOrDefault(n, 0)) if (depth.get(n) == d) return n;
        return 0;
    }

    int catalog(Map<String, String> q) { return i(node(num(q, "catalogId"), 0), "id"); }

    JsonObject question(int id) { return found(questions.get(id), "question"); }

    JsonObject content(int id) { return found(contents.get(id), "content"); }

    Video video(int id) { return found(videos.get(id), "video"); }

    JsonObject paper(int id) { return found(papers.get(id), "paper"); }

    String name(int id) { return nodes.containsKey(id) ? s(nodes.get(id), "name") : ""; }

    /** Seeded contents or questions whose knowledge point lies under the node. */
    List<JsonObject> under(Map<Integer, JsonObject> items, int node) {
        return items.values().stream().filter(x -> under(i(x, "catalogId"), node)).collect(Collectors.toList());
    }

    String saveFile(String fileName, byte[] data) throws IOException {
        String name = (++seq) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(fileDir.resolve(name), data);
        return base + "files/" + name;
    }

    // ---- renderers ----
    JsonObject user(User u) {
        return o("id", u.id, "userid", u.userid, "name", u.name, "headpic", u.headpic, "telephone", u.telephone,
                "token", u.token, "type", u.type, "unionId", u.unionId);
    }

    JsonArray videos(Predicate<Video> p, int pageNo, int size, User me) {
        JsonArray a = new JsonArray();
        List<Video> list = videos.values().stream().filter(p).sorted((x, y) -> y.id - x.id).collect(Collectors.toList());
        for (Video v : size > 0 ? page(list, pageNo, size) : list) {
            User owner = users.get(v.owner);
            a.add(o("id", v.id, "name", v.name, "cover", v.cover, "url", v.url, "duration", v.duration,
                    "authorhead", owner != null ? owner.headpic : v.authorhead, "collegeId", v.collegeId,
                    "collegeName", name(v.collegeId), "certificateID", v.certificateID, "certificateName", name(v.certificateID),
                    "numberOfstudents", v.numberOfstudents, "thumbup", v.thumbup,
                    "thumbuped", me != null && v.likes.contains(me.id), "sharecount", v.sharecount));
        }
        return a;
    }

    /** The node with its sub tree down to depth max; knowledge points carry the user's figures. */
    JsonObject tree(JsonObject n, int max, User me) {
        int id = i(n, "id"), d = depth.get(id);
        JsonObject t = o("id", id, "name", s(n, "name"), "icon", s(n, "icon"), "numberOfstudents", i(n, "numberOfstudents"));
        if (d == 6) {
            List<JsonObject> qs = under(questions, id);
            t.addProperty("totalquestion", qs.size());
            t.addProperty("answeredquestion", me == null ? 0 : qs.stream().filter(x -> me.answers.containsKey(i(x, "id"))).count());
        } else if (d < max) {
            JsonArray sub = new JsonArray();
            if (n.has("sub")) n.getAsJsonArray("sub").forEach(e -> sub.add(tree(e.getAsJsonObject(), max, me)));
            t.add("sub", sub);
        }
        return t;
    }

    JsonArray subTrees(JsonObject n, User me) {
        JsonArray a = new JsonArray();
        n.getAsJsonArray("sub").forEach(e -> a.add(tree(e.getAsJsonObject(), 6, me)));
        return a;
    }

    JsonObject content(JsonObject c) {
        return o("id", i(c, "id"), "title", s(c, "title"), "webcontent", base + "pages/" + i(c, "id") + ".html",
                "voice", s(c, "text"), "examProbability", s(c, "examProbability"));
    }

    JsonObject question(JsonObject x, User me, String date) {
        int id = i(x, "id"), type = i(x, "question_type");
        int[] all = questionStats.getOrDefault(id, new int[2]), my = me == null ? new int[2] : me.answers.getOrDefault(id, new int[2]);
        JsonArray items = new JsonArray();
        for (JsonElement e : x.getAsJsonArray("item")) {
            JsonObject it = e.getAsJsonObject();
            items.add(o("prefix", s(it, "prefix"), "title", s(it, "title"), "answer", i(it, "answer")));
        }
        return o("id", id, "questionId", id, "question_type", type, "questionType", type, "score", x.get("score"),
                "subject", s(x, "subject"), "description", s(x, "description"), "explanation", s(x, "explanation"),
                "pictures", "", "item", items, "favorite", me != null && me.favorites.containsKey(id) ? 1 : 0,
                "totalaccuracy", all[0] == 0 ? 0 : all[1] * 100 / all[0], "totalanswertimes", all[0],
                "myAnswerInfo", o("myanswertimes", my[0], "wrongtimes", my[1]),
                "myAccuracy", my[0] == 0 ? 0 : (my[0] - my[1]) * 100 / my[0],
                "examinationRate", i(x, "examinationRate"), "date", date);
    }

    JsonArray questions(List<JsonObject> list, User me) {
        JsonArray a = new JsonArray();
        list.forEach(x -> a.add(question(x, me, "")));
        return a;
    }

    /** Favourites or wrong questions, newest first, with the date each was marked. */
    JsonArray marked(LinkedHashMap<Integer, String> m, User me) {
        JsonArray a = new JsonArray();
        List<Integer> ids = new ArrayList<>(m.keySet());
        Collections.reverse(ids);
        ids.forEach(id -> a.add(question(questions.get(id), me, m.get(id))));
        return a;
    }

    // ---- rules ----
    static boolean right(JsonObject x, String answer) {
        int type = i(x, "question_type");
        JsonArray items = x.getAsJsonArray("item");
        if (type >= 4) {
            String t = answer.trim().toLowerCase();
            return !t.isEmpty() && t.contains(s(x, "key").toLowerCase());
        }
        if (type == 3) return answer.equals(items.size() > 0 && i(items.get(0).getAsJsonObject(), "answer") == 1 ? "1" : "0");
        StringBuilder key = new StringBuilder();
        items.forEach(e -> { if (i(e.getAsJsonObject(), "answer") == 1) key.append(s(e.getAsJsonObject(), "prefix")); });
        return answer.equals(key.toString());
    }

    /** Counts one answer for the user and the question; a wrong one goes (back) to the top of the wrong list. */
    void answered(User me, JsonObject x, boolean right) {
        int id = i(x, "id");
        int[] my = me.answers.computeIfAbsent(id, k -> new int[2]), all = questionStats.computeIfAbsent(id, k -> new int[2]);
        my[0]++;
        all[0]++;
        if (right) all[1]++;
        else {
            my[1]++;
            me.wrong.remove(id);
            me.wrong.put(id, now());
        }
    }

    /** {answers, wrong ones} of a user on the questions under a node. */
    int[] stats(User u, int node) {
        int[] s = new int[2];
        u.answers.forEach((q, n) -> { if (under(i(questions.get(q), "catalogId"), node)) { s[0] += n[0]; s[1] += n[1]; } });
        return s;
    }

    static float accuracy(int[] s) { return s[0] == 0 ? 0 : (s[0] - s[1]) * 100f / s[0]; }

    /** Percent of the contents under a node the user has finished. */
    float progress(User u, int node) {
        List<JsonObject> cs = under(contents, node);
        return cs.isEmpty() ? 0 : cs.stream().filter(c -> u.done.contains(i(c, "id"))).count() * 100f / cs.size();
    }

    /** Each user's best submitted attempt at a paper, best first (score, then less time). */
    List<Attempt> best(int paper) {
        Map<Integer, Attempt> m = new HashMap<>();
        for (Attempt a : attempts.values()) {
            if (a.paper != paper || a.report == null) continue;
            Attempt c = m.get(a.user);
            if (c == null || a.score > c.score || a.score == c.score && a.usetime < c.usetime) m.put(a.user, a);
        }
        List<Attempt> list = new ArrayList<>(m.values());
        list.sort((x, y) -> x.score != y.score ? Double.compare(y.score, x.score) : Long.compare(x.usetime, y.usetime));
        return list;
    }
}
