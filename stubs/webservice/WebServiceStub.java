// Stand-in for the app's web service, which can't be had here: a small in-memory HTTP server (JDK com.sun.net.httpserver + org.json) seeded from stubs/webservice/seed.json.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the app's REST endpoints (ws_url = http://localhost:8089, lawyers_url = .../lawyers)
 * from in-memory state. The state is the parsed seed file itself, mutated in place; every
 * access happens under the instance lock. Times are kept and sent as ms since the epoch.
 */
public class WebServiceStub {
    private static final Path DIR = Path.of("stubs", "webservice");
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONObject db;                                   // seed.json, live
    private final Map<String, JSONObject> tokens = new HashMap<>(); // token -> user
    private long nextCommentId = 1;

    /** An answer: status, content type (null when there is no body) and body. */
    private record Reply(int code, String type, byte[] body) {}

    /** Thrown anywhere in a handler to answer with an error status. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One request, with its query (names case-insensitive), body and token user. */
    private record Req(String method, String path, Map<String, String> q, String body, String host, JSONObject tokenUser) {
        JSONObject user() {
            if (tokenUser == null) throw new Fail(401, "A valid Bearer token is needed");
            return tokenUser;
        }
        boolean flag(String name) { return "true".equalsIgnoreCase(q.get(name)); }
        long num(String name) {
            String v = q.get(name);
            if (v == null) throw new Fail(400, "Missing " + name);
            try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, "Bad " + name); }
        }
        JSONObject json() {
            try { return body.isBlank() ? new JSONObject() : new JSONObject(body); }
            catch (JSONException e) { throw new Fail(400, "Body is not a JSON object"); }
        }
        /** Absolute URL of an image file named in the data, or JSON null. */
        Object img(Object file) {
            return file == null || JSONObject.NULL.equals(file) || "".equals(file) ? JSONObject.NULL : "http://" + host + "/images/" + file;
        }
    }

    public static WebServiceStub start(int port) { return new WebServiceStub(port); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Web service stand-in on http://localhost:" + port + " (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    private WebServiceStub(int port) {
        try {
            db = new JSONObject(Files.readString(DIR.resolve("seed.json")));
            for (JSONObject c : list(db.getJSONArray("complaints"))) {
                toMillis(c, "CreationTime");
                toMillis(c, "ModifiedTime");
                for (JSONObject m : list(c.getJSONArray("Comments"))) {
                    toMillis(m, "CreationTime");
                    nextCommentId = Math.max(nextCommentId, m.getLong("Id") + 1);
                }
            }
            for (String t : new String[] {"proposals", "reports"})
                for (JSONObject o : list(db.getJSONArray(t))) toMillis(o, "CreationDate");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad seed.json: " + e.getMessage(), e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "localhost:" + server.getAddress().getPort();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                JSONObject tokenUser = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                r = route(new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        query(ex.getRequestURI().getRawQuery()), body, host, tokenUser));
            }
        } catch (Fail f) {
            r = error(f.code, f.getMessage());
        } catch (IllegalArgumentException e) { // undecodable query
            r = error(400, e.getMessage());
        } catch (Exception e) {
            r = error(500, String.valueOf(e));
        }
        try {
            if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) ex.getResponseBody().write(r.body());
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw != null) for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), UTF_8),
                  URLDecoder.decode(i < 0 ? "" : part.substring(i + 1), UTF_8));
        }
        return q;
    }

    private static Reply ok(Object json) { return new Reply(200, JSON, json.toString().getBytes(UTF_8)); }
    private static Reply ok() { return new Reply(200, null, new byte[0]); }
    private static Reply error(int code, String message) {
        try { return new Reply(code, JSON, new JSONObject().put("Message", message).toString().getBytes(UTF_8)); }
        catch (JSONException e) { return new Reply(code, null, new byte[0]); }
    }

    private Reply route(Req r) throws Exception {
        String p = r.path();
        if (r.method().equals("GET") && p.startsWith("/images/")) return image(p.substring(8));
        if (r.method().equals("GET") && p.startsWith("/api/Complaints/")) {
            try { return ok(complaint(r, Long.parseLong(p.substring(16)))); }
            catch (NumberFormatException e) { throw new Fail(404, "No such complaint"); }
        }
        return switch (r.method() + " " + p) {
            case "GET /api/DefendantCategory" -> ok(categories(r));
            case "GET /api/Defendant" -> ok(defendants(r));
            case "GET /api/FirstHelp" -> ok(firstHelp(r));
            case "GET /api/Complaints" -> ok(complaints(r));
            case "DELETE /api/Complaints" -> deleteComplaint(r);
            case "GET /api/Comment" -> ok(comments(r));
            case "POST /api/Comment" -> ok(postComment(r));
            case "DELETE /api/SupportComplaint" -> unsupport(r, "complaints", "ComplaintId");
            case "GET /api/SupportActionProposal" -> ok(has(supporters(r, "proposals", "actionProposalId"), r.user().getLong("Id")));
            case "DELETE /api/SupportActionProposal" -> unsupport(r, "proposals", "actionProposalId");
            case "GET /api/ActionProposal" -> ok(actions(r, "proposals"));
            case "GET /api/ActionReport" -> ok(actions(r, "reports"));
            case "GET /api/Privacy" -> ok(new JSONObject().put("Html", db.getString("privacy")));
            case "GET /api/Notifications" -> ok(notifications(r.user()));
            case "POST /api/Authentication" -> ok(login(r.json()));
            case "PUT /api/Profile" -> ok(profile(r));
            case "POST /api/ResetPassword" -> resetPassword(r);
            case "POST /api/ResendConfirmation" -> resendConfirmation(r);
            case "GET /lawyers" -> ok(db.getJSONArray("lawyers"));
            default -> throw new Fail(404, "No such endpoint: " + r.method() + " " + p);
        };
    }

    // ---- endpoints ----

    private Reply image(String name) throws IOException {
        Path f = DIR.resolve("images").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) throw new Fail(404, "No such image");
        return new Reply(200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
    }

    private JSONArray categories(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(db.getJSONArray("categories"))) {
            JSONArray subjects = new JSONArray();
            for (JSONObject s : list(c.getJSONArray("subjects"))) subjects.put(pick(s, "Id", "Name", "Deleted", "HelpAvailable"));
            out.put(new JSONObject()
                    .put("DefendantCategory", pick(c, "Id", "Name", "Deleted").put("IconUrl", r.img(c.opt("IconUrl"))))
                    .put("ValidPredefinedComplaintSubjects", subjects));
        }
        return out;
    }

    private JSONArray defendants(Req r) throws JSONException {
        String start = r.q().getOrDefault("nameStart", "").toLowerCase(Locale.ROOT);
        Long cat = r.q().containsKey("defendantCategoryId") ? r.num("defendantCategoryId") : null;
        JSONArray out = new JSONArray();
        for (JSONObject d : list(db.getJSONArray("defendants")))
            if (d.getString("Name").toLowerCase(Locale.ROOT).startsWith(start) && (cat == null || d.getLong("DefendantCategoryId") == cat))
                out.put(pick(d, "Id", "Name", "DefendantType", "DefendantCategoryId"));
        return out;
    }

    private JSONObject firstHelp(Req r) throws JSONException {
        long subjectId = r.num("predefinedComplaintSubjectId");
        JSONObject cat = find(db.getJSONArray("categories"), r.num("defendantCategoryId"));
        JSONObject s = cat == null ? null : find(cat.getJSONArray("subjects"), subjectId);
        if (s == null || !s.optBoolean("HelpAvailable") || s.isNull("Help")) throw new Fail(404, "No first help for that subject and category");
        return new JSONObject().put("Html", s.getString("Help"));
    }

    private JSONArray complaints(Req r) throws JSONException {
        boolean mine = r.flag("createdByCurrentUser"), supported = r.flag("relevantToCurrentUser");
        long uid = mine || supported ? r.user().getLong("Id") : -1;
        Comparator<JSONObject> newest = Comparator.comparingLong((JSONObject c) -> c.optLong("CreationTime")).reversed();
        Comparator<JSONObject> order = switch (r.q().containsKey("sortingStrategy") ? (int) r.num("sortingStrategy") : 0) {
            case 0 -> newest;
            case 1 -> Comparator.comparingInt((JSONObject c) -> -c.optJSONArray("Supporters").length()).thenComparing(newest);
            case 2 -> Comparator.comparingDouble((JSONObject c) -> c.isNull("Distance") ? Double.MAX_VALUE : c.optDouble("Distance"))
                    .thenComparing(newest);
            default -> throw new Fail(400, "sortingStrategy must be 0, 1 or 2");
        };
        List<JSONObject> picked = new ArrayList<>();
        for (JSONObject c : list(db.getJSONArray("complaints"))) {
            if (c.optBoolean("Deleted") && !r.flag("includeDeleted")) continue;
            if (mine && c.getLong("PlaintiffId") != uid) continue;
            if (supported && !has(c.getJSONArray("Supporters"), uid)) continue;
            picked.add(c);
        }
        picked.sort(order);
        JSONArray out = new JSONArray();
        for (JSONObject c : picked) {
            JSONObject d = defendantOf(c), p = userOf(c.getLong("PlaintiffId"));
            out.put(pick(c, "Id", "CreationTime", "ModifiedTime", "Distance", "Updated", "Deleted", "ComplaintSubjectId",
                            "FreeSubject", "Description", "LocationDescription", "PlaintiffId")
                    .put("DefendantName", d.get("Name")).put("DefendantCategoryId", d.get("DefendantCategoryId"))
                    .put("PlaintiffNick", p.get("NickName")).put("PlaintiffForumImage", r.img(p.opt("ForumImage")))
                    .put("NbrOfComments", c.getJSONArray("Comments").length())
                    .put("NbrOfSupports", c.getJSONArray("Supporters").length()));
        }
        return out;
    }

    private JSONObject complaint(Req r, long id) throws JSONException {
        JSONObject c = need("complaints", id, "Complaint"), d = defendantOf(c), p = userOf(c.getLong("PlaintiffId"));
        return pick(c, "Id", "CreationTime", "ModifiedTime", "Distance", "ComplaintSubjectId", "FreeSubject", "Description",
                        "DefendantId", "LocationDescription", "PlaintiffId", "Deleted")
                .put("DefendantName", d.get("Name")).put("DefendantCategoryId", d.get("DefendantCategoryId"))
                .put("PlaintiffNickName", p.get("NickName")).put("PlaintiffImageHash", r.img(p.opt("ForumImage")))
                .put("NumberOfComments", c.getJSONArray("Comments").length())
                .put("NumberOfSupporters", c.getJSONArray("Supporters").length())
                .put("SupportedByCurrentUser", r.tokenUser() != null && has(c.getJSONArray("Supporters"), r.tokenUser().getLong("Id")));
    }

    private Reply deleteComplaint(Req r) throws JSONException {
        long uid = r.user().getLong("Id");
        JSONObject c = need("complaints", r.num("ComplaintId"), "Complaint");
        if (c.getLong("PlaintiffId") != uid) throw new Fail(403, "Only the plaintiff may delete a complaint");
        c.put("Deleted", true).put("ModifiedTime", System.currentTimeMillis());
        return ok();
    }

    private JSONArray comments(Req r) throws JSONException {
        List<JSONObject> all = list(need("complaints", r.num("complaintId"), "Complaint").getJSONArray("Comments"));
        all.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("CreationTime")).thenComparingLong(m -> m.optLong("Id")));
        JSONArray out = new JSONArray();
        for (JSONObject m : all) {
            JSONObject a = userOf(m.getLong("AuthorId"));
            out.put(pick(m, "Id", "CreationTime", "AuthorId", "Description")
                    .put("AuthorNickName", a.get("NickName")).put("AuthorForumImage", r.img(a.opt("ForumImage"))));
        }
        return out;
    }

    private JSONObject postComment(Req r) throws JSONException {
        long uid = r.user().getLong("Id");
        JSONObject b = r.json();
        if (!b.has("ComplaintId")) throw new Fail(400, "Missing ComplaintId");
        JSONObject c = need("complaints", b.optLong("ComplaintId", -1), "Complaint");
        String text = b.isNull("Description") ? "" : b.optString("Description").trim();
        if (text.isEmpty()) throw new Fail(400, "Empty comment");
        JSONObject m = new JSONObject().put("Id", nextCommentId++).put("CreationTime", System.currentTimeMillis())
                .put("AuthorId", uid).put("Description", text);
        c.getJSONArray("Comments").put(m);
        return new JSONObject().put("Id", m.getLong("Id"));
    }

    /** Supporter ids of the complaint or action proposal named by a query parameter; needs a user. */
    private JSONArray supporters(Req r, String table, String param) throws JSONException {
        r.user();
        return need(table, r.num(param), table.equals("complaints") ? "Complaint" : "Action proposal").getJSONArray("Supporters");
    }

    /** Removes the token user from the supporters of a complaint or action proposal. */
    private Reply unsupport(Req r, String table, String param) throws JSONException {
        JSONArray s = supporters(r, table, param);
        long uid = r.user().getLong("Id");
        for (int i = 0; i < s.length(); i++)
            if (s.getLong(i) == uid) { s.remove(i); return ok(); }
        throw new Fail(404, "You did not support it");
    }

    private JSONArray actions(Req r, String table) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : list(db.getJSONArray(table))) {
            if (a.optBoolean("Deleted") && !r.flag("includeDeleted")) continue;
            JSONObject o = pick(a, "Id", "CreationDate", "Title", "Content", "IsNew", "Deleted").put("IconUrl", r.img(a.opt("IconUrl")));
            if (a.has("Supporters")) o.put("NbrOfTimesSupported", a.getJSONArray("Supporters").length());
            out.put(o);
        }
        return out;
    }

    private JSONObject notifications(JSONObject user) throws JSONException {
        long uid = user.getLong("Id");
        int supported = 0, created = 0;
        for (JSONObject c : list(db.getJSONArray("complaints"))) {
            if (c.optBoolean("Deleted") || !c.optBoolean("Updated")) continue;
            if (has(c.getJSONArray("Supporters"), uid)) supported++;
            if (c.getLong("PlaintiffId") == uid) created++;
        }
        return new JSONObject()
                .put("NbrOfNewActionReports", countNew("reports"))
                .put("NbrOfNewActionProposals", countNew("proposals"))
                .put("NbrOfUpdatedComplaintsYouSupported", supported)
                .put("NbrOfUpdatedComplaintsYouCreated", created);
    }

    private int countNew(String table) throws JSONException {
        int n = 0;
        for (JSONObject a : list(db.getJSONArray(table))) if (a.optBoolean("IsNew") && !a.optBoolean("Deleted")) n++;
        return n;
    }

    private JSONObject login(JSONObject b) throws JSONException {
        JSONObject u = userByEmail(b.optString("Email"));
        if (u == null || !u.getString("Password").equals(b.optString("Password"))) throw new Fail(401, "Wrong e-mail or password");
        if (!u.optBoolean("Confirmed")) throw new Fail(403, "Registration not confirmed");
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return new JSONObject().put("Id", u.getLong("Id")).put("Token", token).put("NickName", u.get("NickName"));
    }

    private JSONObject profile(Req r) throws JSONException {
        JSONObject me = r.user(), b = r.json();
        String nick = b.isNull("NickName") ? "" : b.optString("NickName").trim();
        if (nick.isEmpty()) throw new Fail(400, "Empty nickname");
        for (JSONObject u : list(db.getJSONArray("users")))
            if (u != me && !u.isNull("NickName") && u.getString("NickName").equalsIgnoreCase(nick)) throw new Fail(409, "Nickname taken");
        me.put("NickName", nick);
        return new JSONObject().put("Id", me.getLong("Id")).put("NickName", nick);
    }

    private Reply resetPassword(Req r) throws JSONException {
        JSONObject u = userByEmail(r.q().get("email"));
        if (u == null) throw new Fail(404, "Unknown e-mail");
        if (!u.optBoolean("Confirmed")) throw new Fail(403, "Registration not confirmed");
        // No reset mail is sent here, unlike the real service, which sends a link. The stub only
        // checks that the e-mail belongs to a confirmed user and then answers 200 with no body.
        return ok();
    }

    private Reply resendConfirmation(Req r) throws JSONException {
        JSONObject u = userByEmail(r.q().get("email"));
        if (u == null || u.optBoolean("Confirmed")) throw new Fail(404, "No unconfirmed registration for that e-mail");
        // No e-mail goes out here, unlike the real service, which sends the confirmation link
        // again. The stub only counts the resends on the user's record in memory.
        u.put("ConfirmationsResent", u.optInt("ConfirmationsResent") + 1);
        return ok();
    }

    // ---- data helpers ----

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static JSONObject find(JSONArray a, long id) {
        for (JSONObject o : list(a)) if (o.optLong("Id", Long.MIN_VALUE) == id) return o;
        return null;
    }

    private JSONObject need(String table, long id, String what) throws JSONException {
        JSONObject o = find(db.getJSONArray(table), id);
        if (o == null) throw new Fail(404, what + " " + id + " not found");
        return o;
    }

    private static boolean has(JSONArray ids, long id) {
        for (int i = 0; i < ids.length(); i++) if (ids.optLong(i) == id) return true;
        return false;
    }

    /** Copies the given fields (JSON nulls included). */
    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    private JSONObject userOf(long id) throws JSONException { return need("users", id, "User"); }
    private JSONObject defendantOf(JSONObject c) throws JSONException { return need("defendants", c.getLong("DefendantId"), "Defendant"); }

    private JSONObject userByEmail(String email) throws JSONException {
        if (email != null) for (JSONObject u : list(db.getJSONArray("users")))
            if (u.getString("Email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static void toMillis(JSONObject o, String key) throws JSONException {
        if (o.get(key) instanceof String s) o.put(key, Instant.parse(s).toEpochMilli());
    }
}
