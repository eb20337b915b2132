// Stand-in for the shop's server, for tests and local runs: the HTTP side (JSON-RPC at
// /web/dataset/call_kw, /web/session/*, the /talvelor/* routes, website forms and a few pages).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public final class ShopServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Db db = new Db();
    private final Rules rules = new Rules(db, this::url);
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> csrf = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final String seed;

    private ShopServer(int port) throws IOException {
        seed = readSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        reset();
    }

    // ---------------- public API for runs and tests ----------------

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Reloads the seed and forgets every failing path; sessions stay valid. */
    public synchronized void reset() { db.load(seed, url()); failing.clear(); }

    /** Stored rows of a model, copied; many2one values are plain ids. */
    public synchronized List<Map<String, Object>> records(String model) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : db.table(model).values()) out.add(new LinkedHashMap<>(r));
        return out;
    }

    public synchronized Map<String, Object> record(String model, int id) {
        Map<String, Object> r = db.get(model, id);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    /** Creates a record as the server itself (the same rules as an RPC create run). */
    public synchronized int create(String model, Map<String, Object> vals) { return rules.create(model, vals, system()); }

    public synchronized void write(String model, int id, Map<String, Object> vals) { rules.write(model, id, vals, system()); }

    public synchronized void unlink(String model, int id) { db.table(model).remove(id); }

    /** Makes every request to this path (no query) answer HTTP 500. */
    public void failPath(String path) { failing.add(path); }

    public void clearFailures() { failing.clear(); }

    /** Forgets every session: the next call that needs one gets error code 100. */
    public void expireSessions() { sessions.clear(); }

    public static void main(String[] a) throws InterruptedException {
        ShopServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("stub server on " + s.url());
        new CountDownLatch(1).await();
    }

    private static Rules.User system() {
        Rules.User u = new Rules.User();
        u.admin = true; u.name = "System";
        return u;
    }

    private static String readSeed() throws IOException {
        String p = System.getProperty("stub.seed");
        if (p != null) return Files.readString(Path.of(p));
        Path local = Path.of("stubs", "seed.json");
        if (Files.exists(local)) return Files.readString(local);
        try (InputStream in = ShopServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new FileNotFoundException("seed.json (set -Dstub.seed=…)");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------- HTTP ----------------

    private static final class Reply {
        int code = 200; String type = "application/json"; byte[] body = new byte[0];
        final List<String> cookies = new ArrayList<>();
        Reply text(int c, String t, String s) { code = c; type = t; body = s.getBytes(StandardCharsets.UTF_8); return this; }
        Reply json(Object o) { return text(200, "application/json", Json.write(o)); }
        Reply html(int c, String title, String inner) {
            return text(c, "text/html; charset=utf-8", "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title>" + META + "</head><body><h1>" + esc(title) + "</h1>" + inner + "</body></html>");
        }
    }

    /** The map token the app's MapKit reads from the site's pages. */
    static final String MAP_TOKEN = "stub-map-token";
    private static final String META = "<meta name=\"rn-mk\" content=\"" + MAP_TOKEN + "\">";

    private void handle(HttpExchange ex) throws IOException {
        Reply r = new Reply();
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (failing.contains(path)) r.text(500, "text/plain", "failure requested by the test");
            else synchronized (this) { route(method, path, query(ex.getRequestURI().getRawQuery()),
                new String(in, StandardCharsets.UTF_8), cookie(ex, "session_id"), ex, r); }
        } catch (RuntimeException e) {
            r.text(500, "text/plain", "stub error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        for (String c : r.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }

    private void route(String method, String path, Map<String, String> q, String body, String sid, HttpExchange ex, Reply r) {
        Integer uid = sid == null ? null : sessions.get(sid);
        if (path.startsWith("/web/session/") || path.startsWith("/web/dataset/call_kw")) { rpc(path, body, sid, uid, r); return; }
        String[] seg = path.split("/");
        switch (path) {
            case "/talvelor/login-id": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] l : loginsForMobile(q.getOrDefault("p", ""))) list.add(Rules.map("l", l[0], "s", l[1]));
                r.json(list.size() == 1 ? Rules.map("l", list.get(0).get("l")) : Rules.map("l", "", "list", list));
                return;
            }
            case "/talvelor/pricing": r.json(pricing()); return;
            case "/talvelor/promo": {
                Map<String, Object> o = rules.offerByCode(q.getOrDefault("c", ""));
                String why = rules.check(o, null);
                if (why.equals("ok")) { Map<String, Object> m = Rules.publicOffer(o); m.put("ok", true); r.json(m); }
                else r.json(Rules.map("ok", false, "why", why));
                return;
            }
            case "/talvelor/notices": r.json(notices(uid)); return;
            case "/talvelor/team": {
                if (uid == null) { r.text(403, "text/plain", "sign in"); return; }
                List<Object> team = new ArrayList<>();
                for (Map<String, Object> u : db.table("res.users").values())
                    if (!Boolean.FALSE.equals(u.get("active")) && rules.hasGroup((Integer) u.get("id"), Rules.ADMIN_GROUP))
                        team.add(Rules.map("id", u.get("id"), "name", u.get("name")));
                r.text(200, "application/json", Json.write(team));
                return;
            }
            case "/web/reset_password": resetPassword(method, q, body, cookie(ex, "rp_session"), r); return;
            case "/r": orderPage(q.getOrDefault("t", ""), r); return;
            case "/talvelor/ringpage": r.html(200, "Ring", "<p>The ring service is up.</p>"); return;
            case "/talvelor/static/sw.js": case "/web/service-worker.js":
                r.text(200, "application/javascript", "self.addEventListener('push',function(e){});"); return;
            case "/": case "/subscribe": case "/ar/subscribe": case "/web/login": case "/ar/jaras/demo": case "/en/jaras/demo":
                r.html(200, path.contains("demo") ? "Demo" : path.contains("subscribe") ? "Subscribe" : "Shop",
                    "<p>Stand-in page for " + esc(path) + ".</p>"); return;
            default:
        }
        if (method.equals("POST") && path.startsWith("/website/form/") && seg.length == 4) { r.json(websiteForm(seg[3], form(body))); return; }
        if (path.startsWith("/ranna/order/")) { r.html(200, "Order", "<p>Order page.</p>"); return; }
        if (seg.length == 5 && path.startsWith("/talvelor/invoice/") && seg[4].equals("pdf")) { invoicePdf(Json.num(seg[3]), uid, r); return; }
        if (seg.length == 4 && path.startsWith("/talvelor/pay/")) {
            Map<String, Object> inv = db.get("x_talvelor_invoice", Json.num(seg[3]));
            if (inv == null) r.html(404, "Not found", "");
            else r.html(200, "Pay " + Json.str(inv.get("x_name")), "<p>Total " + Json.str(inv.get("x_total")) + " SAR, "
                + esc(Json.str(inv.get("x_status"))) + ".</p>");
            return;
        }
        r.text(404, "text/plain", "Not found: " + path);
    }

    // ---------------- JSON-RPC ----------------

    private void rpc(String path, String body, String sid, Integer uid, Reply r) {
        Object id = null;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("jsonrpc", "2.0");
        try {
            Map<String, Object> req = Json.map(Json.parse(body.isEmpty() ? "{}" : body));
            id = req.get("id");
            Map<String, Object> p = Json.map(req.get("params"));
            Object result;
            switch (path) {
                case "/web/session/authenticate": result = authenticate(p, r); break;
                case "/web/session/get_session_info": result = uid == null ? Rules.map("uid", false) : info(uid); break;
                case "/web/session/destroy":
                    if (sid != null) sessions.remove(sid);
                    r.cookies.add("session_id=; Path=/; Max-Age=0");
                    result = null;
                    break;
                default:
                    if (!path.startsWith("/web/dataset/call_kw")) throw new RpcError(404, "Not found", "NotFound");
                    if (uid == null) throw new RpcError(100, "Session expired", "odoo.http.SessionExpiredException");
                    result = callKw(Json.str(p.get("model")), Json.str(p.get("method")), Json.list(p.get("args")),
                        Json.map(p.get("kwargs")), rules.user(uid));
            }
            out.put("id", id);
            out.put("result", result);
        } catch (RuntimeException e) {
            int code = e instanceof RpcError ? ((RpcError) e).code : 200;
            String name = e instanceof RpcError ? ((RpcError) e).name : e.getClass().getName();
            String msg = e.getMessage() == null ? e.toString() : e.getMessage();
            out.put("id", id);
            out.put("error", Rules.map("code", code, "message", code == 100 ? "Odoo Session Expired" : "Odoo Server Error",
                "data", Rules.map("name", name, "message", msg, "arguments", List.of(msg), "debug", "")));
        }
        r.json(out);
    }

    private Object authenticate(Map<String, Object> p, Reply r) {
        String login = Json.str(p.get("login")).trim().toLowerCase(), pw = Json.str(p.get("password"));
        for (Map<String, Object> u : db.table("res.users").values()) {
            if (!login.equals(Json.str(u.get("login")).toLowerCase())) continue;
            if (Boolean.FALSE.equals(u.get("active")) || pw.isEmpty() || !pw.equals(u.get("password"))) break;
            int uid = (Integer) u.get("id");
            String sid = Rules.token(40);
            sessions.put(sid, uid);
            r.cookies.add("session_id=" + sid + "; Path=/; HttpOnly");
            String now = Db.now();
            for (String m : List.of("x_talvelor_account", "x_talvelor_member"))
                for (Map<String, Object> x : db.table(m).values()) if (u.get("id").equals(x.get("x_user_id"))) x.put("x_last_login", now);
            return info(uid);
        }
        throw new RpcError("Access Denied", "odoo.exceptions.AccessDenied");
    }

    private Map<String, Object> info(int uid) {
        Map<String, Object> u = db.get("res.users", uid);
        if (u == null) return Rules.map("uid", false);
        return Rules.map("uid", uid, "username", u.get("login"), "name", u.get("name"), "db", "shop",
            "is_admin", rules.hasGroup(uid, Rules.ADMIN_GROUP), "user_context", Rules.map("lang", "en_US", "tz", "Asia/Riyadh", "uid", uid));
    }

    private Object callKw(String model, String method, List<Object> args, Map<String, Object> kw, Rules.User u) {
        db.table(model);
        Object a0 = args.isEmpty() ? null : args.get(0), a1 = args.size() > 1 ? args.get(1) : null;
        switch (method) {
            case "search_read": case "search": case "search_count": {
                List<Object> domain = Json.list(a0 != null ? a0 : kw.get("domain"));
                boolean activeTest = !Boolean.FALSE.equals(Json.map(kw.get("context")).get("active_test"));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> x : db.search(model, domain, Json.str(kw.get("order")), activeTest))
                    if (rules.visible(model, x, u)) rows.add(x);
                if (method.equals("search_count")) return rows.size();
                int off = Math.min(rows.size(), Math.max(0, Json.num(kw.get("offset"))));
                int lim = Json.num(kw.get("limit"));
                rows = rows.subList(off, lim > 0 ? Math.min(rows.size(), off + lim) : rows.size());
                List<Object> out = new ArrayList<>();
                List<Object> fields = Json.list(kw.containsKey("fields") ? kw.get("fields") : a1);
                for (Map<String, Object> x : rows) out.add(method.equals("search") ? x.get("id") : db.export(model, x, fields));
                return out;
            }
            case "read": {
                List<Object> out = new ArrayList<>();
                List<Object> fields = Json.list(kw.containsKey("fields") ? kw.get("fields") : a1);
                for (Map<String, Object> x : rows(model, a0, u)) out.add(db.export(model, x, fields));
                return out;
            }
            case "create": {
                if (a0 instanceof List) {
                    List<Object> ids = new ArrayList<>();
                    for (Object v : (List<?>) a0) ids.add(rules.create(model, Json.map(v), u));
                    return ids;
                }
                return rules.create(model, Json.map(a0 != null ? a0 : kw.get("vals")), u);
            }
            case "write":
                for (Map<String, Object> x : rows(model, a0, u)) rules.write(model, (Integer) x.get("id"), Json.map(a1), u);
                return true;
            case "unlink":
                for (Map<String, Object> x : rows(model, a0, u)) db.table(model).remove((Integer) x.get("id"));
                return true;
            case "has_group": {
                String group = Json.str(a1 != null ? a1 : a0 instanceof String ? a0 : kw.get("group_ext_id"));
                int who = a0 instanceof List && !((List<?>) a0).isEmpty() ? Json.num(a0) : u.uid;
                return model.equals("res.users") && rules.hasGroup(who, group);
            }
            case "change_password": {
                Map<String, Object> me = db.get("res.users", u.uid);
                if (!model.equals("res.users") || me == null || !Json.str(a0).equals(me.get("password")))
                    throw new RpcError("Access Denied", "odoo.exceptions.AccessDenied");
                if (Json.str(a1).isEmpty()) throw new RpcError("Setting empty passwords is not allowed", "odoo.exceptions.UserError");
                me.put("password", Json.str(a1));
                return true;
            }
            default: throw new RpcError("The method '" + method + "' does not exist on the model '" + model + "'", "AttributeError");
        }
    }

    /** The records behind an id or id list, refused when one is missing or not the caller's. */
    private List<Map<String, Object>> rows(String model, Object ids, Rules.User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : ids instanceof List ? (List<?>) ids : List.of(ids == null ? 0 : ids)) {
            Map<String, Object> x = db.get(model, Json.num(o));
            if (x == null) throw new RpcError("Record does not exist or has been deleted. (" + model + ", " + Json.num(o) + ")", "odoo.exceptions.MissingError");
            if (!rules.visible(model, x, u)) throw RpcError.access("You are not allowed to access '" + model + "' records.");
            out.add(x);
        }
        return out;
    }

    // ---------------- plain routes ----------------

    /** Head-office client accounts whose mobile matches (last 9 digits), one per login. */
    List<String[]> loginsForMobile(String p) {
        String key = digits(p);
        List<String[]> out = new ArrayList<>();
        if (key.length() < 9) return out;
        key = key.substring(key.length() - 9);
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> a : db.table("x_talvelor_account").values()) {
            String ph = digits(Json.str(a.get("x_phone")));
            if (!"client".equals(a.get("x_role")) || a.get("x_parent_id") != null || Json.truthy(a.get("x_archived"))
                || Boolean.FALSE.equals(a.get("active")) || ph.length() < 9 || !ph.endsWith(key)) continue;
            Map<String, Object> u = db.get("res.users", Json.num(a.get("x_user_id")));
            if (u == null || Boolean.FALSE.equals(u.get("active")) || !seen.add(Json.str(u.get("login")))) continue;
            out.add(new String[]{Json.str(u.get("login")), rules.accountTitle(a.get("id"))});
        }
        return out;
    }

    private static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= 0x660 && c <= 0x669) c = (char) ('0' + c - 0x660);
            if (c >= 0x6F0 && c <= 0x6F9) c = (char) ('0' + c - 0x6F0);
            if (c >= '0' && c <= '9') b.append(c);
        }
        return b.toString();
    }

    private Map<String, Object> pricing() {
        Map<String, Object> p = rules.pricing();
        List<Object> months = new ArrayList<>(), offers = new ArrayList<>();
        for (String m : Json.str(p.get("x_tablet_months")).split("[, ]+")) if (!m.isEmpty()) months.add(Json.num(m));
        for (Map<String, Object> o : db.table("x_talvelor_offer").values())
            if (Json.truthy(o.get("x_public")) && rules.check(o, null).equals("ok")) offers.add(Rules.publicOffer(o));
        return Rules.map("single_m", Json.dbl(p.get("x_single_m")), "single_y", Json.dbl(p.get("x_single_y")),
            "multi_m", Json.dbl(p.get("x_multi_m")), "multi_y", Json.dbl(p.get("x_multi_y")), "tablet", Json.dbl(p.get("x_tablet")),
            "trial_days", Json.num(p.get("x_trial_days")), "tablet_monthly", Json.truthy(p.get("x_tablet_monthly")),
            "tablet_months", months, "yearly_parts", Math.max(1, Json.num(p.get("x_yearly_parts"))), "offers", offers);
    }

    private Map<String, Object> notices(Integer uid) {
        if (uid == null) return Rules.map("items", List.of(), "seen", false);
        Rules.User u = rules.user(uid);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> n : db.table("x_talvelor_notice").descendingMap().values()) {
            Object acc = n.get("x_account_id");
            if (!(u.admin || u.accounts.contains(acc) || acc == null && "all".equals(n.get("x_audience")))) continue;
            items.add(Rules.map("id", n.get("id"), "t", Json.str(n.get("x_title")), "b", Json.str(n.get("x_body")),
                "k", Json.str(n.get("x_kind")), "l", Json.str(n.get("x_link")), "a", n.get("create_date"),
                "s", acc == null ? "" : rules.accountTitle(acc)));
            if (items.size() == 30) break;
        }
        Object seen = db.get("res.users", uid).get("x_notices_seen");
        return Rules.map("items", items, "seen", seen == null ? false : seen);
    }

    private void resetPassword(String method, Map<String, String> q, String body, String rp, Reply r) {
        if (method.equals("GET")) {
            String sid = Rules.token(24), token = Rules.token(32);
            csrf.put(sid, token);
            r.cookies.add("rp_session=" + sid + "; Path=/; HttpOnly");
            r.html(200, "Reset password", "<form method=\"post\" action=\"/web/reset_password\"><input type=\"hidden\" "
                + "name=\"csrf_token\" value=\"" + token + "\"/><input name=\"login\" value=\"" + esc(q.getOrDefault("login", ""))
                + "\"/><button type=\"submit\">Reset</button></form>");
            return;
        }
        Map<String, String> f = form(body);
        if (rp == null || !f.getOrDefault("csrf_token", "").equals(csrf.remove(rp))) {
            r.html(400, "Bad request", "<p>Session expired (invalid CSRF token)</p>");
            return;
        }
        String login = f.getOrDefault("login", "").trim().toLowerCase();
        for (Map<String, Object> u : db.table("res.users").values())
            if (!login.isEmpty() && login.equals(Json.str(u.get("login")).toLowerCase()) && !Boolean.FALSE.equals(u.get("active"))) {
                rules.mail(login, "Password reset", "Reset your password: " + url() + "/web/reset_password?login=" + login);
                r.html(200, "Reset password", "<p>Password reset instructions sent to your email</p>");
                return;
            }
        r.html(404, "Reset password", "<p>Reset password: invalid username or email</p>");
    }

    private Map<String, Object> websiteForm(String model, Map<String, String> f) {
        switch (model) {
            case "x_talvelor_account": return rules.signup(f);
            case "x_talvelor_pw_req": return rules.pwRequest(f, loginsForMobile(f.getOrDefault("x_name", "")));
            case "x_talvelor_job_app": {
                Map<String, Object> v = new LinkedHashMap<>();
                f.forEach((k, val) -> { if (k.startsWith("x_")) v.put(k, val); });
                v.put("x_status", "new");
                return Rules.map("id", db.insert(model, v, 0));
            }
            default: return Rules.map("error", "This form is not open to guests: " + model);
        }
    }

    /** The customer's order page; opening it marks the order scanned. */
    private void orderPage(String token, Reply r) {
        Map<String, Object> o = null;
        for (Map<String, Object> x : db.table("x_talvelor_order").values()) if (!token.isEmpty() && token.equals(x.get("x_token"))) o = x;
        if (o == null) { r.html(404, "Order not found", ""); return; }
        o.put("x_scanned", true);
        Object acc = o.get("x_account_id");
        String shop = rules.accountTitle(acc), review = "";
        for (Map<String, Object> p : db.table("x_talvelor_profile").values())
            if (acc != null && acc.equals(p.get("x_account_id"))) {
                if (!Json.str(p.get("x_display_en")).isEmpty()) shop = Json.str(p.get("x_display_en"));
                review = Json.str(p.get("x_review_url"));
            }
        String status = Json.str(o.get("x_status"));
        r.html(200, shop, "<p>Order " + esc(Json.str(o.get("x_name"))) + ": <b id=\"status\">" + esc(status.isEmpty() ? "preparing" : status)
            + "</b></p>" + (review.isEmpty() ? "" : "<p><a href=\"" + esc(review) + "\">Leave a review</a></p>"));
    }

    /** A one-page PDF written from the invoice record. */
    private void invoicePdf(int id, Integer uid, Reply r) {
        Map<String, Object> inv = db.get("x_talvelor_invoice", id);
        if (uid == null || inv == null || !rules.visible("x_talvelor_invoice", inv, rules.user(uid))) { r.text(404, "text/plain", "Not found"); return; }
        List<String> lines = List.of("Invoice " + Json.str(inv.get("x_name")), "Shop: " + rules.accountTitle(inv.get("x_account_id")),
            "Date: " + Json.str(inv.get("x_date")), "Period: " + Json.str(inv.get("x_period_from")) + " - " + Json.str(inv.get("x_period_to")),
            Json.str(inv.get("x_description")), "Amount: " + Json.str(inv.get("x_amount")) + " SAR",
            "Discount: " + Json.str(inv.get("x_discount")), "VAT: " + Json.str(inv.get("x_vat")),
            "Total: " + Json.str(inv.get("x_total")) + " SAR", "Status: " + Json.str(inv.get("x_status")));
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 60 780 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
            .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        r.code = 200;
        r.type = "application/pdf";
        r.body = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------- small helpers ----------------

    private static Map<String, String> query(String raw) { return form(raw == null ? "" : raw); }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : h.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=") && p.length() > name.length() + 1) return p.substring(name.length() + 1);
            }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
