/*
 * The project's stand-in for the app's backend (the real server can't be had): one HttpServer
 * for ssx_server_api/app/* and api/*, POST with query
 * parameters, answers {code, msg, data} (200 ok, 401 no/unknown token, 400 bad input, 404 unknown
 * id). GET serves uploads (/files/*), content pages (/pages/*) and placeholder images (/img/*).
 */
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer extends Store {
    static final Random RND = new Random();
    final HttpServer http;

    BackendServer(HttpServer http) throws IOException {
        super("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        this.http = http;
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            if (System.getProperty("sun.net.httpserver.maxReqHeaderSize") == null) // long query strings
                System.setProperty("sun.net.httpserver.maxReqHeaderSize", String.valueOf(64 << 20));
            BackendServer s = new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            s.http.start();
            return s;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        System.out.println("Backend stand-in on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8021).base);
    }

    // ---- transport ----
    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) { get(ex, path.substring(1)); return; }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
            }
            JsonObject r = o("code", 200, "msg", "success");
            try {
                synchronized (this) {
                    Object data = route(path.substring(1), q, tokens.get(ex.getRequestHeaders().getFirst("token")),
                            ex.getRequestHeaders().getFirst("Content-Type"), body);
                    r.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
                }
            } catch (ApiError e) {
                r = o("code", e.code, "msg", e.getMessage());
            } catch (RuntimeException | IOException e) {
                r = o("code", 500, "msg", "server error: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    void get(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        JsonObject c = contents.get(intOr(name.replace(".html", ""), -1));
        if (path.startsWith("files/") && !name.contains("/") && Files.isRegularFile(fileDir.resolve(name))) {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(fileDir.resolve(name)));
        } else if (path.startsWith("img/")) {
            String ext = name.endsWith(".gif") ? "gif" : name.endsWith(".jpg") ? "jpeg" : "png";
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext, out);
            send(ex, 200, "image/" + ext, out.toByteArray());
        } else if (path.startsWith("pages/") && c != null) {
            String html = "<html><body><h2>" + s(c, "title") + "</h2><p>" + s(c, "text") + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
        } else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    /** The multipart part named "file" (it may come without a content type). */
    static String[] part(String ctype, byte[] body) {
        int at = ctype == null ? -1 : ctype.indexOf("boundary=");
        if (at < 0) throw new ApiError(400, "multipart body expected");
        String boundary = "--" + ctype.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String p : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h < 0 || !p.substring(0, h).contains("name=\"file\"")) continue;
            Matcher m = Pattern.compile("filename=\"([^\"]+)\"").matcher(p.substring(0, h));
            String data = p.substring(h + 4);
            return new String[]{m.find() ? m.group(1) : "file", data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data};
        }
        throw new ApiError(400, "part file is missing");
    }

    String upload(String ctype, byte[] body) throws IOException {
        String[] f = part(ctype, body);
        return saveFile(f[0], f[1].getBytes(ISO_8859_1));
    }

    // ---- endpoints ----
    Object route(String path, Map<String, String> q, User me, String ctype, byte[] body) throws IOException {
        String p = path.startsWith("ssx_server_api/app/") ? path.substring(15) : path.startsWith("api/") ? path.substring(4) : "?";
        switch (p) {
            case "app/sendvalidcode": { // the SMS stand-in: a fresh 4-6 digit code, printed
                String tel = text(q, "telephone");
                int low = (int) Math.pow(10, 3 + RND.nextInt(3));
                codes.put(tel, String.valueOf(low + RND.nextInt(9 * low)));
                System.out.println("[sms] code for " + tel + ": " + codes.get(tel));
                return OK;
            }
            case "app/loginbytel": return loginByTel(q);
            case "app/loginbythird": {
                int type = num(q, "type");
                User u = thirdLinks.get(type + ":" + text(q, "thirdId"));
                if (u != null) return login(u);
                return o("id", 0, "userid", q.get("thirdId"), "name", str(q, "nick"), "headpic", str(q, "headpic"),
                        "telephone", "", "token", "", "type", type, "unionId", str(q, "unionId"));
            }
            case "app/updateuserinfo": return update(q, need(me));
            case "file/upload": need(me); return upload(ctype, body);
            case "content/uploadvideo": {
                int contentId = intOr(str(q, "contentId"), 0);
                JsonObject c = contentId == 0 ? new JsonObject() : content(contentId);
                Video v = new Video();
                v.url = upload(ctype, body);
                v.id = ++seq;
                v.owner = need(me).id;
                v.contentId = contentId;
                v.collegeId = at(i(c, "catalogId"), 1);
                v.certificateID = at(i(c, "catalogId"), 2);
                v.name = !str(q, "title").isEmpty() ? q.get("title") : contentId != 0 ? s(c, "title") : "My video";
                v.cover = base + "img/video" + v.id + ".png";
                videos.put(v.id, v);
                return OK;
            }
            case "central/myVideolist": { int uid = need(me).id; return videos(v -> v.owner == uid, num(q, "pageNo"), PAGE, me); }
            case "content/deletevideo": {
                Video v = video(num(q, "videoId"));
                if (v.owner != need(me).id) throw new ApiError(400, "not your video");
                videos.remove(v.id);
                return OK;
            }
            case "home/index": {
                JsonArray a = new JsonArray();
                for (JsonObject c : colleges)
                    a.add(o("collegeId", i(c, "id"), "collegeName", s(c, "name"),
                            "videos", videos(v -> v.collegeId == i(c, "id"), 1, HOME_PAGE, me), "pageNo", 1));
                return a;
            }
            case "home/listvideo": { int id = num(q, "collegeId"); return videos(v -> v.collegeId == id, num(q, "pageNo"), HOME_PAGE, me); }
            case "home/play": video(num(q, "id")).numberOfstudents++; return OK;
            case "home/share": video(num(q, "targetId")).sharecount++; return OK;
            case "content/videos": { int id = num(q, "contentId"); return videos(v -> v.contentId == id, 0, 0, me); }
            case "content/famousvideos": {
                int node = catalog(q);
                return videos(v -> contents.containsKey(v.contentId) && under(i(contents.get(v.contentId), "catalogId"), node), 0, 0, me);
            }
            case "comment/comment": return comment(q, need(me));
            case "comment/list": case "comment/listReplay": return comments(q, me, p.endsWith("Replay"));
            case "comment/thumbup": case "comment/revokethumbup": {
                boolean add = p.endsWith("/thumbup");
                int type = num(q, "type"), id = num(q, "contentId");
                need(me);
                if (type == 0) {
                    Set<Integer> likes = found(comments.get(id), "comment").likes;
                    if (add) likes.add(me.id); else likes.remove(me.id);
                } else if (type == 1) {
                    Video v = video(id);
                    if (add ? v.likes.add(me.id) : v.likes.remove(me.id)) v.thumbup = Math.max(0, v.thumbup + (add ? 1 : -1));
                } else throw new ApiError(400, "bad type");
                return OK;
            }
            case "feedback/comment":
                feedback.add(o("userId", need(me).id, "type", intOr(str(q, "type"), 0), "targetid", intOr(str(q, "targetid"), 0), "userfeedback", text(q, "userfeedback"), "time", now()));
                return OK;
            case "home/configs": { JsonArray a = new JsonArray(); configs.forEach(a::add); return a; }
            case "ad/getByLocation": {
                JsonElement ads = adverts.get(String.valueOf(num(q, "locationId")));
                return ads == null ? new JsonArray() : ads;
            }
            case "home/search": return search(q);
            case "study/catalogs": { JsonArray a = new JsonArray(); colleges.forEach(c -> a.add(tree(c, 4, me))); return a; }
            case "course/list": {
                JsonArray a = new JsonArray();
                for (int cert : need(me).courses)
                    a.add(o("id", cert, "certificateID", cert, "userId", me.userid, "name", name(cert),
                            "progress", (int) progress(me, cert), "items", subTrees(nodes.get(cert), me)));
                return a;
            }
            case "course/add": { // the course's id is its certificate id
                JsonObject n = node(num(q, "certificateID"), 2);
                if (need(me).courses.add(i(n, "id"))) n.addProperty("numberOfstudents", i(n, "numberOfstudents") + 1);
                return OK;
            }
            case "course/remove":
                if (!need(me).courses.remove(num(q, "id"))) throw new ApiError(404, "course not found");
                return OK;
            case "course/detail": return detail(need(me), node(num(q, "catalogId"), 3));
            case "course/start": record(need(me), num(q, "id")).times++; return OK;
            case "course/committime": record(need(me), num(q, "id")).duration += Math.max(0, num(q, "seconds")); return OK;
            case "course/done": { // from the famous-teacher list: a chapter and one of its points
                Set<Integer> done = need(me).done;
                int last = intOr(str(q, "lastcatalogId"), 0), id = num(q, "contentId");
                if (depth.getOrDefault(last, 0) == 3) under(contents, i(node(id, 6), "id")).forEach(c -> done.add(i(c, "id")));
                else done.add(i(content(id), "id"));
                return OK;
            }
            case "content/list": {
                JsonArray a = new JsonArray();
                under(contents, catalog(q)).forEach(c -> a.add(content(c)));
                return a;
            }
            case "content/questionDetail": return content(content(num(q, "id")));
            case "content/questionContent": return content(content(i(question(num(q, "questionId")), "contentId")));
            case "content/catalogId/questions": return questions(under(questions, catalog(q)), me);
            case "content/random/questions": {
                List<JsonObject> all = under(questions, catalog(q));
                Collections.shuffle(all);
                return questions(all.subList(0, Math.min(5, all.size())), me);
            }
            case "content/questions": {
                int id = i(content(num(q, "contentId")), "id");
                return questions(questions.values().stream().filter(x -> i(x, "contentId") == id).toList(), me);
            }
            case "content/question": return question(question(num(q, "questionId")), me, "");
            case "content/practice": {
                JsonObject x = question(num(q, "questionId"));
                boolean ok = right(x, str(q, "answer"));
                answered(need(me), x, ok);
                return o("right", ok);
            }
            case "favorite/v2/wrongquestion": return marked(need(me).wrong, me);
            case "favorite/v2/list": return marked(need(me).favorites, me);
            case "favorite/add": // a favourite is keyed by its question id, which both callers send to del
                need(me).favorites.putIfAbsent(i(question(num(q, "questionId")), "id"), now());
                return OK;
            case "favorite/del":
                if (need(me).favorites.remove(num(q, "id")) == null) throw new ApiError(404, "favourite not found");
                return OK;
            case "content/listpaper": return papers(catalog(q), me);
            case "content/paperquestions": {
                List<JsonObject> list = new ArrayList<>();
                paper(num(q, "id")).getAsJsonArray("questions").forEach(e -> list.add(questions.get(e.getAsInt())));
                return questions(list, me);
            }
            case "content/startAnswer": {
                JsonObject paper = paper(num(q, "id"));
                Attempt a = new Attempt();
                a.id = ++seq;
                a.user = need(me).id;
                a.paper = i(paper, "id");
                attempts.put(a.id, a);
                long secs = i(paper, "timespent") * 60L;
                return o("id", a.id, "startTime", now(), "seconds", secs);
            }
            case "content/commitanswerAll": return commit(q, need(me));
            case "content/answerReport": {
                Attempt a = attempts.get(num(q, "id"));
                if (a == null || a.user != need(me).id || a.report == null) throw new ApiError(404, "report not found");
                return a.report;
            }
            case "content/examinationRanking": {
                JsonObject paper = paper(num(q, "paperId"));
                JsonArray list = new JsonArray();
                long last = 0;
                for (Attempt a : best(i(paper, "id"))) {
                    User u = users.get(a.user);
                    list.add(o("name", u.name, "head", u.headpic, "score", a.score, "time", a.usetime, "userId", u.userid));
                    last = Math.max(last, a.start + a.usetime * 1000);
                }
                return o("name", s(paper, "title"), "date", last == 0 ? "" : fmt(last), "list", list);
            }
            default: throw new ApiError(404, "unknown path " + path);
        }
    }

    JsonObject login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return user(u);
    }

    Object loginByTel(Map<String, String> q) {
        String tel = text(q, "telephone"), code = text(q, "code"), third = str(q, "thirdId");
        if (!code.equals(codes.get(tel))) throw new ApiError(400, "wrong code");
        codes.remove(tel);
        User u = userByPhone(tel);
        if (u == null) {
            u = new User();
            u.id = ++seq;
            u.userid = String.valueOf(u.id);
            u.telephone = tel;
            u.name = str(q, "nick").isEmpty() ? "User" + tel.substring(Math.max(0, tel.length() - 4)) : q.get("nick");
            users.put(u.id, u);
        }
        if (!third.isEmpty()) { // binding a third-party account to this phone
            u.type = intOr(str(q, "type"), 0);
            u.unionId = str(q, "unionId");
            thirdLinks.put(u.type + ":" + third, u);
            if (u.headpic.isEmpty()) u.headpic = str(q, "headpic");
        }
        return login(u);
    }

    Object update(Map<String, String> q, User me) throws IOException {
        if (q.containsKey("userId") && intOr(q.get("userId"), -1) != me.id) throw new ApiError(400, "userId is not yours");
        if (!q.containsKey("nickName") && !q.containsKey("face")) throw new ApiError(400, "nothing to update");
        if (q.containsKey("nickName")) me.name = text(q, "nickName");
        if (q.containsKey("face")) { // Base64 of a JPEG/PNG, line breaks allowed
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(text(q, "face").replace(' ', '+'));
            } catch (IllegalArgumentException e) { throw new ApiError(400, "face is not Base64"); }
            String head = img.length < 4 ? "" : new String(img, 0, 4, ISO_8859_1);
            String ext = head.startsWith("\u0089PNG") ? "png" : head.startsWith("\u00ff\u00d8") ? "jpg" : head.startsWith("GIF") ? "gif" : null;
            if (ext == null) throw new ApiError(400, "face is not an image");
            me.headpic = saveFile("avatar" + me.id + "." + ext, img);
        }
        return user(me);
    }

    Object comment(Map<String, String> q, User me) {
        Comment c = new Comment();
        c.text = text(q, "comment");
        int parentId = intOr(str(q, "parentId"), 0), replayId = intOr(str(q, "replayId"), 0);
        if (parentId > 0) { // a reply: its type and target come from the thread's head
            Comment p = found(comments.get(parentId), "comment");
            if (p.parentId != 0) p = comments.get(p.parentId);
            Comment r = replayId > 0 ? found(comments.get(replayId), "comment") : null;
            c.parentId = p.id;
            c.contentType = p.contentType;
            c.contentId = p.contentId;
            c.replayId = replayId;
            c.replayUser = r != null ? r.user : 0;
            c.replayText = r != null ? r.text : "";
            p.replies++;
        } else {
            c.contentType = num(q, "contentType");
            c.contentId = num(q, "contentId");
            Map<Integer, ?> targets = c.contentType == 1 ? contents : c.contentType == 2 ? questions : c.contentType == 4 ? videos : null;
            found(found(targets, "content type").get(c.contentId), "content");
        }
        c.id = ++seq;
        c.user = me.id;
        c.time = now();
        comments.put(c.id, c);
        return c.id;
    }

    Object comments(Map<String, String> q, User me, boolean replies) {
        int parent = replies ? found(comments.get(num(q, "parentId")), "comment").id : 0;
        int type = replies ? 0 : num(q, "contentType"), id = replies ? 0 : num(q, "contentId");
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values())
            if (c.parentId == parent && (replies || c.contentType == type && c.contentId == id)) list.add(0, c);
        JsonArray a = new JsonArray();
        for (Comment c : page(list, num(q, "pageNo"), PAGE)) {
            User u = users.get(c.user), r = users.get(c.replayUser);
            a.add(o("id", c.id, "comment", c.text,
                    "replayId", c.replayId, "numberofreplies", c.replies, "time", c.time, "thumbup", c.likes.size(),
                    "thumbuped", me != null && c.likes.contains(me.id),
                    "userId", u.userid, "userName", u.name, "userHead", u.headpic, "replayUserId", r == null ? "" : r.userid,
                    "replayUserName", r == null ? "" : r.name, "replayText", c.replayText));
        }
        return a;
    }

    Object search(Map<String, String> q) {
        String kw = text(q, "keyword").trim().toLowerCase();
        int type = intOr(str(q, "type"), 0), pageNo = intOr(str(q, "pageNo"), 1), size = intOr(str(q, "pageSize"), 20);
        List<JsonObject> cs = new ArrayList<>(), qs = new ArrayList<>();
        for (JsonObject c : contents.values())
            if ((s(c, "title") + "\n" + s(c, "text")).toLowerCase().contains(kw)) cs.add(hit(c, s(c, "title")));
        for (JsonObject x : questions.values())
            if ((s(x, "subject") + "\n" + s(x, "description")).toLowerCase().contains(kw)) qs.add(hit(x, s(x, "subject")));
        JsonArray ca = new JsonArray(), qa = new JsonArray();
        if (type != 2) (type == 1 ? page(cs, pageNo, size) : cs).forEach(ca::add);
        if (type != 1) (type == 2 ? page(qs, pageNo, size) : qs).forEach(qa::add);
        return o("content", ca, "qeustion", qa);
    }

    JsonObject hit(JsonObject x, String title) {
        int point = i(x, "catalogId");
        return o("id", i(x, "id"), "title", title, "catalogId", point, "chapter", name(at(point, 3)),
                "certificateName", name(at(point, 2)), "collegeName", name(at(point, 1)));
    }

    /** A study record by its id or, as the famous-video screen sends, by the chapter id of the caller's record. */
    StudyRecord record(User u, int id) {
        StudyRecord r = records.get(id);
        if (r == null || r.user != u.id)
            r = records.values().stream().filter(x -> x.user == u.id && x.chapter == id).findFirst().orElse(null);
        if (r == null) throw new ApiError(404, "study record not found");
        return r;
    }

    Object detail(User me, JsonObject chapter) {
        int ch = i(chapter, "id");
        StudyRecord r = records.values().stream().filter(x -> x.user == me.id && x.chapter == ch).findFirst().orElse(null);
        if (r == null) records.put(++seq, r = new StudyRecord(seq, me.id, ch)); // one per user and chapter
        int[] mine = stats(me, ch);
        float acc = accuracy(mine);
        int ranking = mine[0] == 0 ? 0 : 1 + (int) users.values().stream()
                .filter(u -> { int[] s = stats(u, ch); return s[0] > 0 && accuracy(s) > acc; }).count();
        return o("id", r.id, "progress", progress(me, ch), "duration", r.duration, "times", r.times, "accuracy", acc,
                "ranking", ranking, "answerTimes", mine[0], "catalogId", ch, "certificateID", at(ch, 2), "list", subTrees(chapter, me));
    }

    Object papers(int catalog, User me) {
        JsonArray a = new JsonArray();
        for (JsonObject p : papers.values()) {
            int id = i(p, "id");
            if (!under(i(p, "catalogId"), catalog)) continue;
            Attempt last = null;
            for (Attempt t : attempts.values()) if (t.paper == id && t.report != null && me != null && t.user == me.id) last = t;
            a.add(o("id", id, "title", s(p, "title"), "count", best(id).size(), "timespent", i(p, "timespent"),
                    "categoryId", i(p, "catalogId"),
                    "mypaperItemInfo", last == null ? null : o("mypracticeId", last.id, "timespent", last.usetime)));
        }
        return a;
    }

    Object commit(Map<String, String> q, User me) {
        Attempt a = attempts.get(num(q, "id"));
        if (a == null || a.user != me.id) throw new ApiError(404, "attempt not found");
        if (a.report != null) throw new ApiError(400, "attempt already submitted");
        Map<Integer, JsonObject> given = new HashMap<>();
        String data = text(q, "data");
        try {
            for (JsonElement e : JsonParser.parseString(data).getAsJsonArray())
                given.put(e.getAsJsonObject().get("questionId").getAsInt(), e.getAsJsonObject());
        } catch (RuntimeException e) { throw new ApiError(400, "bad answer data"); }
        JsonArray list = new JsonArray();
        double score = 0;
        int right = 0, total = 0;
        for (JsonElement e : papers.get(a.paper).getAsJsonArray("questions")) {
            JsonObject x = questions.get(e.getAsInt()), g = given.get(e.getAsInt());
            boolean ok = g != null && right(x, s(g, "choose"));
            if (g != null) answered(me, x, ok);
            if (ok) { score += x.get("score").getAsDouble(); right++; }
            total++;
            list.add(o("id", i(x, "id"), "questionType", i(x, "question_type"), "right", ok));
        }
        a.score = score;
        a.usetime = Math.max(1, (System.currentTimeMillis() - a.start) / 1000);
        a.report = OK; // submitted: counts in best()
        List<Attempt> ranked = best(a.paper);
        int ranking = 1 + ranked.stream().map(t -> t.user).toList().indexOf(me.id);
        a.report = o("score", score, "usetime", a.usetime, "ranking", ranking, "highestScore", ranked.get(0).score,
                "accuracy", total == 0 ? 0.0 : right * 100.0 / total, "questionList", list);
        return a.report;
    }
}
