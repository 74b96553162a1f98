/*
 * STAND-IN for the eye society's JSON API server (the app's MyApplication.url_new, normally
 * https://live.society.example/api/v1/), which cannot be reached here. It is a small working
 * replacement, not canned answers: JDK com.sun.net.httpserver + org.json, listening on 127.0.0.1
 * only, on a free port, with in-memory state seeded from stubs/server/data/society.json. Every
 * answer is computed from that state and the request.
 *
 * Routes: /api/v1/{segment}/{endpoint}. Segment "0" is the LIVE state and "1" the TEST state, each
 * its own copy of the seed data; "null" (a beta user who has not chosen a server yet, see
 * MyApplication.geturl_new) is served by the LIVE state. /files/NAME serves the images that the
 * answers name: small PNGs generated from the name (any NAME.png), and the images uploaded with
 * forum posts.
 *
 * Sending the OTP by SMS is a separate sign-in service that is not rebuilt: the OTP is kept where a
 * run can read it (lastOtp). Transport follows the app's ServiceHandler: every call is a POST with
 * its parameters in the query string (read first), then form fields or multipart text parts; a JSON
 * array body is read where the app uploads one. Every API answer is HTTP 200.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.zip.*;

public final class SocietyServer {

    public static final String DATA_FILE = "stubs/server/data/society.json";

    /** The 56 keys that the app's abstract parsers read (Database_v1.parseAbstracts). */
    private static final String[] ABS_KEYS = ("abs_id abs_no abs_type authors category category_id ci_ca_user_id "
            + "ci_ca_user_name comments created_at deleted_at end_by evaluation_order_by hall hall_id is_already_published "
            + "is_consider_hp is_in_india judges keynote_abs_id lab_research level m1 m2 m3 m4 m5 mark_id mark_update_count "
            + "marks_total misc1 misc2 name_in_grid order_by pa_user_id pa_user_name panel_discussion parent_category "
            + "parent_category_id platform_id presentation_type presentation_type_id resume selection_type selection_type_id "
            + "sno start_by status_id submitted_at sync_at synopsis title update_count updated_at user_id user_name").split(" ");
    private static final String[] MARK_KEYS = {"mark_id", "m1", "m2", "m3", "m4", "m5", "marks_total", "comments",
            "sync_at", "mark_update_count"};
    private static final String[] PROFILE_KEYS = {"name", "dob", "email", "mobile", "address", "membership_no", "city",
            "pincode", "state", "country", "delegate_no"};
    private static final String[] QUERY_KEYS = {"UserId", "UserName", "Queries", "AbsType", "AbsId", "ReplyforId",
            "RepliedByUserId", "RepliedByUserName"};
    private static final String NOT_MEMBER = "This mobile number is not registered with the society.";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "society-server");
        t.setDaemon(true);
        return t;
    });
    private final JSONObject live, test;
    private final Map<String, String> pendingOtp = new ConcurrentHashMap<>(), lastOtp = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger uploadSeq = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    private SocietyServer(String seed) throws IOException, JSONException {
        live = new JSONObject(seed);
        test = new JSONObject(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(pool);
        http.createContext("/api/v1/", this::api);
        http.createContext("/files/", this::files);
        http.start();
    }

    /** Loads the seed data (path relative to the project root) and starts listening on a free port. */
    public static SocietyServer start() {
        try {
            return new SocietyServer(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start the society server stand-in: " + e, e);
        }
    }

    /** The value for MyApplication.url_new, e.g. http://127.0.0.1:PORT/api/v1/ */
    public String baseUrl() { return host() + "/api/v1/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last OTP generated for this mobile (what the SMS would have carried), or null. */
    public String lastOtp(String mobile) { return mobile == null ? null : lastOtp.get(mobile.trim()); }

    /** The API paths called so far, in the order they arrived, e.g. "0/otp/verify". */
    public List<String> calls() { return new ArrayList<>(calls); }

    /** The same calls with the query string each carried, e.g. "0/GetUser?APIKey=KEY". */
    public List<String> requests() { return new ArrayList<>(requests); }

    private String host() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
    private String fileUrl(String name) { return name == null || name.isEmpty() ? null : host() + "/files/" + name; }

    // ------------------------------------------------------------------------------ HTTP plumbing

    private void api(HttpExchange ex) throws IOException {
        Object answer;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/v1/".length());
            calls.add(path);
            requests.add(ex.getRequestURI().getRawQuery() == null ? path : path + "?" + ex.getRequestURI().getRawQuery());
            Req r = new Req(ex);
            int slash = path.indexOf('/');
            String seg = slash < 0 ? path : path.substring(0, slash), rest = slash < 0 ? "" : path.substring(slash + 1);
            JSONObject d = seg.equals("1") ? test : seg.equals("0") || seg.equals("null") ? live : null;
            if (path.isEmpty()) {
                answer = status("success", "Society API");
            } else if (d == null) {
                answer = status("error", "Unknown server " + seg);
            } else {
                synchronized (d) {
                    answer = route(d, rest, r);
                }
            }
        } catch (Exception e) {
            answer = status("error", "Server error: " + e);
        }
        send(ex, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void files(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = uploads.get(name);
        if (bytes == null && name.matches("[A-Za-z0-9_.-]+\\.png")) bytes = png(name); // any such name: generated
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        } else {
            send(ex, uploads.containsKey(name) ? "image/jpeg" : "image/png", bytes);
        }
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query parameters first, then form fields or multipart text parts; a raw body; uploaded files. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<String> fileNames = new ArrayList<>();
        final List<byte[]> fileBytes = new ArrayList<>();
        String body = "";

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            byte[] b = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.toLowerCase().startsWith("multipart/") && boundary.find()) {
                multipart(b, boundary.group(1));
            } else if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                form(new String(b, StandardCharsets.UTF_8));
            } else {
                body = new String(b, StandardCharsets.UTF_8);
            }
        }

        /** The trimmed value, or null when absent. */
        String get(String k) { return p.get(k) == null ? null : p.get(k).trim(); }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                p.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s; // the app leaves most values unencoded
            }
        }

        /** Bytes map one to one onto ISO-8859-1 text, so parts are cut as text and file parts turned back into bytes. */
        private void multipart(byte[] b, String boundary) {
            for (String part : new String(b, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue; // preamble or the closing "--"
                String head = part.substring(0, headEnd), content = part.substring(headEnd + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                String name = headerParam(head, "name"), file = headerParam(head, "filename");
                if (file != null) {
                    fileNames.add(file);
                    fileBytes.add(content.getBytes(StandardCharsets.ISO_8859_1));
                } else if (name != null) {
                    p.putIfAbsent(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String headerParam(String head, String key) {
            Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }
    }

    // ------------------------------------------------------------------------------ routing

    private Object route(JSONObject d, String path, Req r) throws Exception {
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[0].equals("forum") && (parts[1].equals("topics") || parts[1].equals("replies"))) {
            return parts[1].equals("topics") ? topics(d, parts[2], parts[3], r) : replies(d, parts[2], parts[3], r);
        }
        return switch (path) {
            case "otp" -> otp(d, r);
            case "otp/verify" -> otpVerify(d, r);
            case "GetUser" -> getUser(d, r);
            case "forum/user/device" -> device(d, r);
            case "dyLinks" -> dyLinks(d);
            case "GetProfile" -> profile(d, r);
            case "trade/sync" -> tradeSync(d, r);
            case "evaluation/check" -> evalCheck(d, r);
            case "evaluation/assignment" -> evalAssignment(d, r);
            case "evaluation/sync" -> evalSync(d, r);
            case "abs/sync" -> absSync(d, r);
            case "agenda/sync" -> agendaSync(d, r);
            case "feedback/sync" -> feedbackSync(d, r);
            case "queries/sync" -> queriesSync(d, r);
            case "GetAllFeedback" -> allFeedback(d, r);
            case "GetNews" -> news(d);
            case "forum/categories" -> categories(d, r);
            case "forum/topic" -> newTopic(d, r);
            case "forum/reply" -> newReply(d, r);
            case "forum/reply/read" -> replyRead(d, r);
            case "forum/topic/follow" -> follow(d, r);
            case "forum/topic/vote" -> vote(d, r, "topics", "topic_id");
            case "forum/reply/vote" -> vote(d, r, "replies", "reply_id");
            case "forum/topics/moderator/status/update" -> moderate(d, r, "topics", "topic_id");
            case "forum/replies/moderator/status/update" -> moderate(d, r, "replies", "reply_id");
            default -> status("error", "Unknown endpoint " + path);
        };
    }

    // ------------------------------------------------------------------------------ sign-in, device, links, profile

    private Object otp(JSONObject d, Req r) throws Exception {
        String mobile = r.get("mobile");
        if (member(d, "mobile", mobile) == null) return status("error", NOT_MEMBER);
        String otp = String.format("%06d", random.nextInt(1000000));
        pendingOtp.put(mobile, otp);
        lastOtp.put(mobile, otp);
        return status("success", "An OTP has been sent to your mobile number.");
    }

    private Object otpVerify(JSONObject d, Req r) throws Exception {
        String mobile = r.get("mobile"), want = mobile == null ? null : pendingOtp.get(mobile);
        JSONObject m = member(d, "mobile", mobile);
        if (m == null) return status("error", NOT_MEMBER);
        if (want == null) return status("error", "Please request an OTP first.");
        if (!want.equals(r.get("otp"))) return status("error", "The OTP you entered is not valid.");
        pendingOtp.remove(mobile);
        return status("success", "Login successful.").put("data", login(m));
    }

    private Object getUser(JSONObject d, Req r) throws Exception {
        String email = r.get("email"), pwd = r.p.get("pwd");
        for (JSONObject m : objects(d.getJSONArray("members"))) {
            if (email != null && email.equalsIgnoreCase(str(m, "email")) && pwd != null && pwd.equals(str(m, "password"))) {
                return login(m);
            }
        }
        return login(new JSONObject()).put("msg", "Invalid email or password."); // UserId 0 = rejected
    }

    /** The six keys that otp/verify and GetUser send. */
    private static JSONObject login(JSONObject m) throws JSONException {
        return obj("UserId", m.optInt("user_id"), "Name", str(m, "name"), "email", str(m, "email"),
                "is_beta_user", m.optInt("is_beta_user"), "TradeId", m.optInt("trade_id"), "TradeName", str(m, "trade_name"));
    }

    private Object device(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id");
        if (member(d, "user_id", uid) == null) return status("error", "Unknown user.");
        d.getJSONObject("devices").put(uid, obj("platform", r.get("platform"), "device_id", r.get("device_id"),
                "trade_id", r.get("trade_id"), "trade_name", r.get("trade_name"), "updated_at", now()));
        return status("success", "Device registered.");
    }

    /** The device_id last registered for this user in the LIVE state, or null. */
    public String deviceId(String userId) {
        synchronized (live) {
            JSONObject dev = live.optJSONObject("devices").optJSONObject(userId);
            return dev == null ? null : str(dev, "device_id");
        }
    }

    /** Sets the versionCode below which dyLinks prompts the app to upgrade (to_upgrade_android), on both servers. */
    public void setUpgradeVersion(int versionCode) {
        for (JSONObject d : new JSONObject[]{live, test}) {
            synchronized (d) {
                try {
                    d.getJSONObject("dylinks").put("to_upgrade_android", versionCode);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private Object dyLinks(JSONObject d) throws Exception {
        JSONObject links = d.getJSONObject("dylinks");
        JSONArray names = links.getJSONArray("banners"), urls = new JSONArray(), out = new JSONArray();
        for (int i = 0; i < names.length(); i++) urls.put(fileUrl(names.getString(i)));
        out.put(obj("menu", "banner", "name", names.toString(), "url", urls.toString(), "id", null));
        for (String menu : new String[]{"trade_map", "venue_map", "program_sheet", "sstc_layout", "pp_layout"}) {
            String name = str(links, menu);
            if (name != null) out.put(obj("menu", menu, "name", name, "url", fileUrl(name), "id", null));
        }
        return out.put(obj("menu", "to_upgrade_android", "name", null, "url", null, "id", str(links, "to_upgrade_android")));
    }

    private Object profile(JSONObject d, Req r) throws Exception {
        JSONObject m = member(d, "user_id", r.get("user_id"));
        if (m == null) return status("error", "Unknown user.");
        JSONObject out = new JSONObject();
        for (String k : PROFILE_KEYS) out.put(k, nz(str(m, k)));
        String url = fileUrl(str(m, "profile_image"));
        return out.put("profile_image", url == null ? "" : url); // the app reads "" as "no picture"
    }

    // ------------------------------------------------------------------------------ trade

    /** Stores the uploaded scans (same delg_no and scanned_date once) and answers the trade's whole list. */
    private Object tradeSync(JSONObject d, Req r) throws Exception {
        String tradeId = r.get("trade_id");
        JSONArray trades = d.getJSONArray("trades"), out = new JSONArray();
        for (JSONObject in : objects(array(r.body))) {
            String tid = or(val(in, "trade_id"), tradeId), delg = val(in, "delg_no"), scanned = val(in, "scanned_date");
            if (tid == null || tid.equals("0") || delg == null) continue;
            boolean known = false;
            for (JSONObject t : objects(trades)) {
                known |= same(t.opt("trade_id"), tid) && same(t.opt("delg_no"), delg) && same(t.opt("scanned_date"), scanned);
            }
            String stamp = now();
            if (!known) trades.put(obj("trade_delg_id", nextId(trades, "trade_delg_id"), "trade_id", number(tid),
                    "delg_no", delg, "scanned_date", scanned, "created_at", stamp, "updated_at", stamp,
                    "deleted_at", val(in, "deleted_at"), "trade_user_id", number(or(val(in, "trade_user_id"), r.get("user_id")))));
        }
        for (JSONObject t : objects(trades)) if (same(t.opt("trade_id"), tradeId)) out.put(t);
        return out;
    }

    // ------------------------------------------------------------------------------ evaluation

    private Object evalCheck(JSONObject d, Req r) throws Exception {
        JSONObject m = member(d, "user_id", r.get("user_id"));
        JSONArray out = new JSONArray();
        String now = now();
        for (JSONObject w : objects(d.getJSONArray("evaluation_windows"))) {
            if (m == null || !contains(m.getJSONArray("evaluates"), w.getString("abs_type"))) continue;
            boolean open = now.compareTo(w.getString("start_date")) >= 0 && now.compareTo(w.getString("end_date")) <= 0;
            out.put(obj("abs_type", w.get("abs_type"), "start_date", w.get("start_date"), "end_date", w.get("end_date"),
                    "can_evaluate", open ? 1 : 0));
        }
        return out;
    }

    /** The abstracts of the types the member evaluates (not their own), each with the member's mark record. */
    private Object evalAssignment(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id");
        JSONObject m = member(d, "user_id", uid);
        JSONArray marks = d.getJSONArray("marks"), out = new JSONArray();
        List<JSONObject> assigned = new ArrayList<>();
        for (JSONObject a : objects(d.getJSONArray("abstracts"))) {
            if (m != null && contains(m.getJSONArray("evaluates"), str(a, "abs_type")) && !same(a.opt("user_id"), uid)) assigned.add(a);
        }
        assigned.sort(Comparator.comparing((JSONObject a) -> str(a, "abs_type")).thenComparingInt(a -> a.optInt("abs_no")));
        for (JSONObject a : assigned) {
            JSONObject mark = null;
            for (JSONObject k : objects(marks)) if (same(k.opt("user_id"), uid) && same(k.opt("abs_id"), str(a, "abs_id"))) mark = k;
            if (mark == null) {
                mark = obj("mark_id", nextId(marks, "mark_id"), "user_id", number(uid), "abs_id", a.get("abs_id"), "mark_update_count", 0);
                marks.put(mark);
            }
            JSONObject row = abstractJson(a).put("evaluation_order_by", out.length() + 1);
            for (String k : MARK_KEYS) row.put(k, nz(mark.opt(k)));
            out.put(row);
        }
        return out;
    }

    /** Stores the uploaded marks (total and sync time set here); answers the member's marks synced since last_sync_at. */
    private Object evalSync(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id"), since = clean(r.get("last_sync_at")), stamp = now();
        JSONArray marks = d.getJSONArray("marks"), out = new JSONArray();
        Set<Object> stored = new HashSet<>();
        for (JSONObject in : objects(array(r.body))) {
            for (JSONObject k : objects(marks)) {
                if (!same(k.opt("mark_id"), str(in, "mark_id")) || !same(k.opt("user_id"), uid)) continue;
                double total = 0;
                for (String f : new String[]{"m1", "m2", "m3", "m4", "m5"}) {
                    String v = val(in, f);
                    k.put(f, number(v));
                    if (v != null) total += Double.parseDouble(v);
                }
                k.put("marks_total", total == Math.rint(total) ? (Object) (long) total : (Object) total)
                        .put("comments", nz(str(in, "comments"))).put("sync_at", stamp)
                        .put("mark_update_count", number(or(val(in, "mark_update_count"), "" + (k.optInt("mark_update_count") + 1))));
                stored.add(k.get("mark_id"));
            }
        }
        for (JSONObject k : objects(marks)) {
            if (!same(k.opt("user_id"), uid) || k.isNull("marks_total")
                    || (since != null && str(k, "sync_at").compareTo(since) <= 0 && !stored.contains(k.get("mark_id")))) continue;
            JSONObject row = obj("abs_id", k.get("abs_id"));
            for (String f : MARK_KEYS) row.put(f, nz(k.opt(f)));
            out.put(row);
        }
        return out;
    }

    // ------------------------------------------------------------------------------ abstracts, agenda, feedback, queries, news

    /** An abstract with all 56 keys and no evaluator's marks (those come only with evaluation/assignment). */
    private static JSONObject abstractJson(JSONObject a) throws JSONException {
        JSONObject row = new JSONObject();
        for (String k : ABS_KEYS) row.put(k, nz(a.opt(k)));
        return row;
    }

    private Object absSync(JSONObject d, Req r) throws Exception {
        String since = clean(r.get("last_sync_at"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : objects(d.getJSONArray("abstracts"))) {
            if (since == null || String.valueOf(str(a, "updated_at")).compareTo(since) > 0) list.add(a);
        }
        list.sort(Comparator.comparing(a -> String.valueOf(str(a, "updated_at"))));
        JSONArray out = new JSONArray();
        for (JSONObject a : list) out.put(abstractJson(a));
        return out;
    }

    /**
     * The device sends its agenda and gets the member's whole agenda back. On a first sync the stored
     * list is kept and the upload added; later the upload replaces what the member may delete. The
     * member's own accepted abstracts are always in it and cannot be deleted (can_delete "0").
     */
    private Object agendaSync(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id");
        JSONArray out = new JSONArray();
        if (member(d, "user_id", uid) == null) return out;
        Map<String, String> items = new LinkedHashMap<>();
        JSONArray stored = d.getJSONObject("agendas").optJSONArray(uid);
        for (JSONObject e : objects(stored == null ? new JSONArray() : stored)) {
            if ("1".equals(r.get("isFirstTime")) || "0".equals(str(e, "can_delete"))) items.put(str(e, "abs_id"), str(e, "can_delete"));
        }
        for (JSONObject e : objects(array(r.body))) if (val(e, "abs_id") != null) items.putIfAbsent(str(e, "abs_id"), "1");
        for (JSONObject a : objects(d.getJSONArray("abstracts"))) {
            if (same(a.opt("user_id"), uid) && same(a.opt("status_id"), "2")) items.put(str(a, "abs_id"), "0");
        }
        items.forEach((abs, del) -> out.put(obj("abs_id", abs, "can_delete", del)));
        d.getJSONObject("agendas").put(uid, out);
        return out;
    }

    /**
     * Two dialects (api.md M1-M3): with user_id the v1 keys (feedback_for = the abstract id), with
     * userId the legacy keys. Both feed one store keyed by member, abstract type and abstract.
     */
    private Object feedbackSync(JSONObject d, Req r) throws Exception {
        boolean v1 = r.get("user_id") != null;
        String uid = v1 ? r.get("user_id") : r.get("userId");
        JSONArray store = d.getJSONArray("feedbacks"), out = new JSONArray();
        for (JSONObject in : member(d, "user_id", uid) == null ? List.<JSONObject>of() : objects(array(r.body))) {
            String type = val(in, v1 ? "abs_type" : "AbsType"), absId = val(in, v1 ? "feedback_for" : "AbsId");
            if (type == null || absId == null) continue;
            JSONObject fb = null;
            for (JSONObject f : objects(store)) {
                if (same(f.opt("user_id"), uid) && same(f.opt("abs_type"), type) && same(f.opt("abs_id"), absId)) fb = f;
            }
            if (fb == null) store.put(fb = obj("user_id", number(uid), "abs_type", type, "abs_id", number(absId),
                    "notes", null, "platform_id", "android"));
            fb.put("rating", nz(str(in, v1 ? "rating" : "Rating"))).put("submitted_on", now())
                    .put("suggestion", nz(str(in, v1 ? "suggestions" : "Suggestion")));
        }
        for (JSONObject f : objects(store)) {
            if (!same(f.opt("user_id"), uid)) continue;
            out.put(v1 ? obj("user_id", f.get("user_id"), "abs_type", f.get("abs_type"), "feedback_for", f.get("abs_id"),
                    "rating", f.get("rating"), "suggestions", f.get("suggestion"), "platform_id", f.get("platform_id"))
                    : obj("Rating", f.get("rating"), "Suggestion", f.get("suggestion"), "Notes", f.get("notes"),
                    "AbsId", f.get("abs_id"), "AbsType", f.get("abs_type")));
        }
        return out;
    }

    /** Feedback that others gave on the member's own abstracts. */
    private Object allFeedback(JSONObject d, Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject f : objects(d.getJSONArray("feedbacks"))) {
            JSONObject a = find(d.getJSONArray("abstracts"), "abs_id", str(f, "abs_id"));
            if (a == null || !same(a.opt("user_id"), r.get("user_id")) || !same(a.opt("abs_type"), str(f, "abs_type"))) continue;
            out.put(obj("user_id", f.get("user_id"), "user_name", nameOf(d, f.opt("user_id")), "abs_type", a.get("abs_type"),
                    "abs_id", a.get("abs_id"), "abs_no", a.get("abs_no"), "rating", f.get("rating"), "suggestion", f.get("suggestion"),
                    "notes", f.get("notes"), "submitted_on", f.get("submitted_on"), "title", a.get("title")));
        }
        return out;
    }

    /** Stores new queries and replies; answers every thread the member asked, answered, or presents. */
    private Object queriesSync(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id");
        JSONArray store = d.getJSONArray("queries"), out = new JSONArray();
        for (JSONObject in : member(d, "user_id", uid) == null ? List.<JSONObject>of() : objects(array(r.body))) {
            boolean dup = val(in, "Queries") == null;
            for (JSONObject q : objects(store)) {
                boolean eq = true;
                for (String k : QUERY_KEYS) eq &= String.valueOf(val(q, k)).equals(String.valueOf(val(in, k)));
                dup |= eq;
            }
            if (dup) continue;
            JSONObject q = obj("QueryId", nextId(store, "QueryId"));
            for (String k : QUERY_KEYS) q.put(k, number(val(in, k)));
            store.put(q.put("created_at", now()));
        }
        Set<String> threads = new HashSet<>();
        for (JSONObject q : objects(store)) {
            JSONObject a = find(d.getJSONArray("abstracts"), "abs_id", str(q, "AbsId"));
            if (same(q.opt("UserId"), uid) || same(q.opt("RepliedByUserId"), uid)
                    || (a != null && same(a.opt("user_id"), uid) && same(a.opt("abs_type"), str(q, "AbsType")))) threads.add(thread(q));
        }
        for (JSONObject q : objects(store)) if (threads.contains(thread(q))) out.put(q);
        return out;
    }

    private static String thread(JSONObject q) {
        String parent = val(q, "ReplyforId");
        return parent == null || parent.equals("0") ? str(q, "QueryId") : parent;
    }

    private Object news(JSONObject d) throws Exception {
        List<JSONObject> list = objects(d.getJSONArray("news"));
        list.sort(Comparator.comparing((JSONObject n) -> String.valueOf(str(n, "dt"))).reversed());
        return new JSONArray(list);
    }

    // ------------------------------------------------------------------------------ forum

    private Object categories(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id"), weekAgo = stamp(new Date(System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
        JSONArray out = new JSONArray();
        for (JSONObject c : objects(forum(d, "categories"))) {
            List<String> mods = new ArrayList<>();
            JSONArray ids = c.getJSONArray("moderator_ids");
            for (int i = 0; i < ids.length(); i++) mods.add(String.valueOf(nameOf(d, ids.get(i))));
            int unread = 0; // "unread items in last 7 days"
            for (JSONObject t : objects(forum(d, "topics"))) {
                if (same(t.opt("category_id"), str(c, "category_id")) && visible(d, t, uid)) unread += unread(d, t, uid, weekAgo);
            }
            out.put(obj("category_id", c.get("category_id"), "name", c.get("name"), "color_code", c.get("color_code"),
                    "image_url", fileUrl(str(c, "image")), "moderators", mods.isEmpty() ? null : String.join(", ", mods),
                    "description", str(c, "description"), "unread_reply_count", unread));
        }
        return out;
    }

    private Object topics(JSONObject d, String catId, String uid, Req r) throws Exception {
        JSONObject cat = find(forum(d, "categories"), "category_id", catId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : objects(forum(d, "topics"))) if (same(t.opt("category_id"), catId) && visible(d, t, uid)) list.add(t);
        // followed topics first (the app draws a section header where is_following changes), then latest activity
        list.sort(Comparator.comparing((JSONObject t) -> !contains(t.optJSONArray("followers"), uid))
                .thenComparing(t -> str(t, "updated_at"), Comparator.reverseOrder()));
        JSONArray out = new JSONArray();
        boolean mod = cat != null && contains(cat.getJSONArray("moderator_ids"), uid);
        for (JSONObject t : page(list, r)) {
            int pending = 0;
            for (JSONObject rep : objects(forum(d, "replies"))) {
                if (same(rep.opt("topic_id"), str(t, "topic_id")) && rep.isNull("moderator_status")) pending++;
            }
            out.put(votes(obj("topic_id", t.get("topic_id"), "title", t.get("title"), "user_id", t.get("user_id"),
                    "category_id", t.get("category_id"), "category_name", cat.get("name"), "user_name", nameOf(d, t.opt("user_id")),
                    "moderator_user_id", t.opt("moderator_user_id"), "moderator_status", t.opt("moderator_status"),
                    "approval_count", mod ? pending : 0, "can_moderate", mod ? 1 : 0, "unread_reply_count", unread(d, t, uid, ""),
                    "is_following", contains(t.optJSONArray("followers"), uid) ? 1 : 0), t, uid));
        }
        return out;
    }

    /** A topic's posts, oldest first; the first is the topic's own text (the app builds its header row from it). */
    private Object replies(JSONObject d, String topicId, String uid, Req r) throws Exception {
        JSONObject t = find(forum(d, "topics"), "topic_id", topicId);
        JSONArray out = new JSONArray();
        if (t == null || !visible(d, t, uid)) return out;
        boolean mod = isModerator(d, t.opt("category_id"), uid);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rep : objects(forum(d, "replies"))) {
            if (same(rep.opt("topic_id"), topicId) && (mod || same(rep.opt("moderator_status"), "1") || same(rep.opt("user_id"), uid))) list.add(rep);
        }
        list.sort(Comparator.comparingInt(rep -> rep.optInt("reply_id")));
        for (JSONObject rep : page(list, r)) {
            JSONArray files = new JSONArray(), names = rep.getJSONArray("files");
            for (int i = 0; i < names.length(); i++) files.put(obj("url", fileUrl(names.getString(i))));
            out.put(votes(obj("topic_id", rep.get("topic_id"), "reply", rep.get("reply"), "reply_by", nameOf(d, rep.opt("user_id")),
                    "updated_at", rep.get("updated_at"), "reply_id", rep.get("reply_id"), "title_by", nameOf(d, t.opt("user_id")),
                    "moderator_user_id", rep.opt("moderator_user_id"), "moderator_status", rep.opt("moderator_status"),
                    "can_moderate", mod ? 1 : 0, "files", files), rep, uid));
        }
        return out;
    }

    /** Adds upvote_count, downvote_count and the member's own vote (0 = none). */
    private static JSONObject votes(JSONObject row, JSONObject item, String uid) throws JSONException {
        int up = 0, down = 0;
        JSONObject votes = item.getJSONObject("votes");
        for (Iterator<String> it = votes.keys(); it.hasNext(); ) {
            int v = votes.getInt(it.next());
            up += v > 0 ? 1 : 0;
            down += v < 0 ? 1 : 0;
        }
        return row.put("upvote_count", up).put("downvote_count", down).put("vote", votes.optInt(String.valueOf(uid), 0));
    }

    /** A new topic waits for approval; its description (with the images) is its first post. */
    private Object newTopic(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id"), title = r.get("title");
        if (member(d, "user_id", uid) == null) return status("error", "Unknown user.");
        if (find(forum(d, "categories"), "category_id", r.get("category_id")) == null) return status("error", "Unknown category.");
        if (title == null || title.isEmpty()) return status("error", "A title is required.");
        JSONArray topics = forum(d, "topics");
        int id = nextId(topics, "topic_id");
        topics.put(obj("topic_id", id, "category_id", number(r.get("category_id")), "title", title, "user_id", number(uid),
                "moderator_status", null, "moderator_user_id", null, "created_at", now(), "updated_at", now(),
                "votes", new JSONObject(), "followers", new JSONArray()));
        addPost(d, id, uid, r.get("description"), r);
        return status("success", "Your topic has been sent for approval.").put("topic_id", id);
    }

    private Object newReply(JSONObject d, Req r) throws Exception {
        JSONObject t = find(forum(d, "topics"), "topic_id", r.get("topic_id"));
        if (member(d, "user_id", r.get("user_id")) == null || t == null) return status("error", "Unknown user or topic.");
        t.put("updated_at", now());
        return status("success", "Your reply has been sent for approval.")
                .put("reply_id", addPost(d, t.getInt("topic_id"), r.get("user_id"), r.get("reply"), r));
    }

    private int addPost(JSONObject d, int topicId, String uid, String text, Req r) throws JSONException {
        JSONArray replies = forum(d, "replies"), files = new JSONArray();
        for (int i = 0; i < r.fileBytes.size(); i++) {
            String ext = r.fileNames.get(i).replaceAll("^.*?(\\.[A-Za-z0-9]+)?$", "$1");
            String name = "upload_" + uploadSeq.incrementAndGet() + (ext.isEmpty() ? ".jpg" : ext);
            uploads.put(name, r.fileBytes.get(i));
            files.put(name);
        }
        int id = nextId(replies, "reply_id");
        replies.put(obj("reply_id", id, "topic_id", topicId, "reply", text == null ? "" : text, "user_id", number(uid),
                "moderator_status", null, "moderator_user_id", null, "files", files, "created_at", now(), "updated_at", now(),
                "votes", new JSONObject()));
        return id;
    }

    private Object replyRead(JSONObject d, Req r) throws Exception {
        String topicId = r.get("topic_id");
        if (find(forum(d, "topics"), "topic_id", topicId) == null) return status("error", "Unknown topic.");
        int last = 0;
        for (JSONObject rep : objects(forum(d, "replies"))) if (same(rep.opt("topic_id"), topicId)) last = Math.max(last, rep.getInt("reply_id"));
        d.getJSONObject("forum").getJSONObject("reads").put(r.get("user_id") + ":" + topicId, last);
        return status("success", "Marked as read.");
    }

    /** Toggles following (the app words its message from what it showed before). */
    private Object follow(JSONObject d, Req r) throws Exception {
        String uid = r.get("user_id");
        JSONObject t = find(forum(d, "topics"), "topic_id", r.get("topic_id"));
        if (t == null || member(d, "user_id", uid) == null) return status("error", "Unknown user or topic.");
        JSONArray followers = t.getJSONArray("followers"), kept = new JSONArray();
        for (int i = 0; i < followers.length(); i++) if (!same(followers.get(i), uid)) kept.put(followers.get(i));
        boolean following = kept.length() == followers.length();
        t.put("followers", following ? kept.put(number(uid)) : kept);
        return status("success", following ? "You are following this topic." : "You are not following this topic any more.")
                .put("is_following", following ? 1 : 0);
    }

    private Object vote(JSONObject d, Req r, String table, String idKey) throws Exception {
        String uid = r.get("user_id"), v = r.get("vote");
        JSONObject item = find(forum(d, table), idKey, r.get(idKey));
        if (item == null || member(d, "user_id", uid) == null || !("1".equals(v) || "-1".equals(v))) return status("error", "Invalid vote.");
        item.getJSONObject("votes").put(uid, Integer.parseInt(v));
        return votes(status("success", "Vote recorded."), item, uid);
    }

    /** Approve (1) or reject (0); only a moderator of the category may. A topic's own first post follows the topic. */
    private Object moderate(JSONObject d, Req r, String table, String idKey) throws Exception {
        String uid = r.get("user_id"), st = r.get("moderator_status");
        JSONObject item = find(forum(d, table), idKey, r.get(idKey));
        JSONObject topic = item == null ? null : find(forum(d, "topics"), "topic_id", str(item, "topic_id"));
        if (topic == null || !("1".equals(st) || "0".equals(st))) return status("error", "Invalid request.");
        if (!isModerator(d, topic.opt("category_id"), uid)) return status("error", "You are not a moderator of this category.");
        List<JSONObject> targets = new ArrayList<>(List.of(item));
        if (item == topic) {
            JSONObject first = null;
            for (JSONObject rep : objects(forum(d, "replies"))) {
                if (same(rep.opt("topic_id"), str(item, "topic_id")) && (first == null || rep.getInt("reply_id") < first.getInt("reply_id"))) first = rep;
            }
            if (first != null) targets.add(first);
        }
        for (JSONObject x : targets) x.put("moderator_status", Integer.parseInt(st)).put("moderator_user_id", number(uid));
        return status("success", st.equals("1") ? "Approved." : "Rejected.");
    }

    private static JSONArray forum(JSONObject d, String key) throws JSONException {
        return d.getJSONObject("forum").getJSONArray(key);
    }

    private static boolean isModerator(JSONObject d, Object catId, String uid) throws JSONException {
        JSONObject c = find(forum(d, "categories"), "category_id", String.valueOf(catId));
        return c != null && contains(c.getJSONArray("moderator_ids"), uid);
    }

    /** Approved topics are public; pending or rejected ones show only to their author and the moderators. */
    private static boolean visible(JSONObject d, JSONObject t, String uid) throws JSONException {
        return same(t.opt("moderator_status"), "1") || same(t.opt("user_id"), uid) || isModerator(d, t.opt("category_id"), uid);
    }

    /** Others' posts the member can see, after the last one read, created at or after {@code since}. */
    private static int unread(JSONObject d, JSONObject t, String uid, String since) throws JSONException {
        if (uid == null) return 0;
        int last = d.getJSONObject("forum").getJSONObject("reads").optInt(uid + ":" + str(t, "topic_id"), 0), n = 0;
        boolean mod = isModerator(d, t.opt("category_id"), uid);
        for (JSONObject rep : objects(forum(d, "replies"))) {
            if (same(rep.opt("topic_id"), str(t, "topic_id")) && rep.getInt("reply_id") > last && !same(rep.opt("user_id"), uid)
                    && (mod || same(rep.opt("moderator_status"), "1")) && str(rep, "created_at").compareTo(since) >= 0) n++;
        }
        return n;
    }

    private static List<JSONObject> page(List<JSONObject> list, Req r) {
        int page = Math.max(1, toInt(r.get("page"), 1)), size = toInt(r.get("no_of_records"), 50);
        int from = (page - 1) * (size = size > 0 ? size : 50);
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
    }

    // ------------------------------------------------------------------------------ small helpers

    /** A JSONObject from key, value pairs; a Java null becomes JSON null, so every key is sent. */
    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], nz(kv[i + 1]));
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject status(String status, String msg) { return obj("status", status, "msg", msg); }

    private static JSONObject member(JSONObject d, String key, String value) throws JSONException {
        return value == null || value.isEmpty() ? null : find(d.getJSONArray("members"), key, value);
    }

    private static String nameOf(JSONObject d, Object uid) throws JSONException {
        JSONObject m = member(d, "user_id", uid == null ? null : String.valueOf(uid));
        return m == null ? null : str(m, "name");
    }

    private static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
        for (JSONObject o : objects(arr)) if (same(o.opt(key), value)) return o;
        return null;
    }

    private static List<JSONObject> objects(JSONArray arr) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) if (arr.opt(i) instanceof JSONObject) out.add(arr.getJSONObject(i));
        return out;
    }

    /** A JSON array from a request body; an empty or unreadable body counts as no rows. */
    private static JSONArray array(String body) {
        try {
            return body == null || body.isBlank() ? new JSONArray() : new JSONArray(body.trim());
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The value as text, or null when missing or JSON null. */
    private static String str(JSONObject o, String key) { return o.isNull(key) ? null : String.valueOf(o.opt(key)); }

    /** Like str, but "", "null" and "NULL" (how the app's database hands back nulls) also count as missing. */
    private static String val(JSONObject o, String key) { return clean(str(o, key)); }
    private static String clean(String v) { return v == null || v.isBlank() || v.equalsIgnoreCase("null") ? null : v.trim(); }

    private static String or(String a, String b) { return a != null ? a : b; }
    private static Object nz(Object v) { return v == null ? JSONObject.NULL : v; }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && a != JSONObject.NULL && String.valueOf(a).equals(String.valueOf(b));
    }

    private static boolean contains(JSONArray arr, Object value) {
        for (int i = 0; arr != null && i < arr.length(); i++) if (same(arr.opt(i), value)) return true;
        return false;
    }

    /** Whole numbers become numbers (as the seed data holds ids); other text stays text; null stays JSON null. */
    private static Object number(String s) {
        return s == null ? JSONObject.NULL : s.trim().matches("-?\\d{1,18}") ? (Object) Long.parseLong(s.trim()) : s;
    }

    private static int toInt(String s, int dflt) { return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : dflt; }

    private static int nextId(JSONArray arr, String key) throws JSONException {
        int max = 0;
        for (JSONObject o : objects(arr)) max = Math.max(max, o.optInt(key));
        return max + 1;
    }

    private static String now() { return stamp(new Date()); }
    private static String stamp(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }

    // ------------------------------------------------------------------------------ images

    /** A small striped RGB PNG whose colours come from the name, written without java.awt. */
    static byte[] png(String name) throws IOException {
        boolean wide = name.startsWith("banner");
        int w = wide ? 640 : 320, h = wide ? 240 : 200, c = name.hashCode();
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                int k = ((x + y) / 24) % 2 * 48;
                for (int shift = 0; shift <= 16; shift += 8) raw[p++] = (byte) (64 + ((c >> shift) & 0x7f) + k);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
            def.write(raw);
        }
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
