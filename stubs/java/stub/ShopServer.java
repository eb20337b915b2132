// Stand-in for the shop's server, for tests and local runs: the HTTP side (JSON-RPC at
// /web/dataset/call_kw, /web/session/*, the /talvelor/* routes, website forms and a few pages).
package stub;

import static stub.Json.*;
import static stub.Rules.kv;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * A plain HTTP/1.1 server on a ServerSocket: com.sun.net.httpserver writes header names as "Set-cookie",
 * and the app looks up headerFields["Set-Cookie"] by its exact case (the JVM's HttpURLConnection keeps the case it got).
 */
public final class ShopServer {
  private final ServerSocket socket;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
  private final Db db = new Db();
  private final Rules rules = new Rules(db, this::url);
  private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
  private final Map<String, String> csrf = new ConcurrentHashMap<>();
  private final Set<String> failing = ConcurrentHashMap.newKeySet();
  private final String seed;

  private ShopServer(int port) throws IOException {
    seed = readSeed();
    socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    reset();
    pool.execute(() -> {
      while (!socket.isClosed()) try { Socket c = socket.accept(); pool.execute(() -> serve(c)); } catch (IOException e) { /* closed */ }
    });
  }

  // ---------------- public API for runs and tests ----------------

  /** Starts on 127.0.0.1; port 0 picks a free one. */
  public static ShopServer start(int port) {
    try {
      return new ShopServer(port);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public int port() { return socket.getLocalPort(); }

  public String url() { return "http://127.0.0.1:" + port(); }

  public void stop() {
    try { socket.close(); } catch (IOException e) { /* already closed */ }
    pool.shutdownNow();
  }

  /** Reloads the seed and clears failing paths; sessions stay valid. */
  public synchronized void reset() { db.load(seed, url()); failing.clear(); rules.takenCodes = 0; }

  /** Stored rows of a model, copied; many2one values are plain ids, dates text as stored. */
  public synchronized List<Map<String, Object>> records(String model) {
    List<Map<String, Object>> out = new ArrayList<>();
    rules.expire();
    db.table(model).values().forEach(r -> out.add(new LinkedHashMap<>(r)));
    return out;
  }

  public synchronized Map<String, Object> record(String model, int id) {
    rules.expire();
    Map<String, Object> r = db.get(model, id);
    return r == null ? null : new LinkedHashMap<>(r);
  }

  /** Creates a record as the server itself would (the same rules as an RPC create run). */
  public synchronized int create(String model, Map<String, Object> vals) { return rules.create(model, vals, system()); }

  public synchronized void write(String model, int id, Map<String, Object> vals) { rules.write(model, id, vals, system()); }

  public synchronized void unlink(String model, int id) { db.table(model).remove(id); }

  /** Every request to this path (without query) answers HTTP 500 until reset() or clearFailures(). */
  public void failPath(String path) { failing.add(path); }

  public void clearFailures() { failing.clear(); }

  /** The next n sales codes asked for answer "taken", as if another rep held them. */
  public synchronized void takeNextCodes(int n) { rules.takenCodes = n; }

  /** Forgets every session: the next call that needs one gets error code 100. */
  public void expireSessions() { sessions.clear(); }

  public static void main(String[] a) throws InterruptedException {
    ShopServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
    System.out.println("stub server on " + s.url());
    new CountDownLatch(1).await();
  }

  private static Rules.User system() {
    Rules.User u = new Rules.User();
    u.admin = true;
    u.name = "System";
    return u;
  }

  private static String readSeed() throws IOException {
    String p = System.getProperty("stub.seed");
    if (p != null) return Files.readString(Path.of(p));
    if (Files.exists(Path.of("stubs/seed.json"))) return Files.readString(Path.of("stubs/seed.json"));
    try (InputStream in = ShopServer.class.getResourceAsStream("/seed.json")) {
      if (in == null) throw new FileNotFoundException("seed.json: set -Dstub.seed=<path>");
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  // ---------------- HTTP ----------------

  /** The map token the app's MapKit reads from the site's pages. */
  static final String MAP_TOKEN = "stub-map-token";

  private static final class Reply {
    int code = 200;
    String type = "application/json";
    byte[] body = new byte[0];
    final List<String> cookies = new ArrayList<>();

    void text(int c, String t, String s) { code = c; type = t; body = s.getBytes(StandardCharsets.UTF_8); }

    void json(Object o) { text(200, "application/json", Json.write(o)); }

    void html(int c, String title, String inner) {
      text(c, "text/html; charset=utf-8", "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
        + "</title><meta name=\"rn-mk\" content=\"" + MAP_TOKEN + "\"></head><body><h1>" + esc(title) + "</h1>" + inner + "</body></html>");
    }
  }

  /** One request per connection: request line, headers, a Content-Length body; the reply closes it. */
  private void serve(Socket c) {
    try (c; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream out = c.getOutputStream()) {
      c.setSoTimeout(30_000);
      String[] line = readLine(in).split(" ");
      Map<String, String> headers = new HashMap<>();
      for (String h; !(h = readLine(in)).isEmpty(); ) if (h.indexOf(':') > 0) headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
      if ("100-continue".equalsIgnoreCase(headers.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      String body = new String(in.readNBytes(num(headers.get("content-length"))), StandardCharsets.UTF_8);
      String target = line.length > 1 ? line[1] : "/", path = target.split("\\?", 2)[0];
      Reply r = new Reply();
      try {
        if (failing.contains(path)) r.text(500, "text/plain", "failure asked for by the test");
        else synchronized (this) { route(line[0], path, form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : ""), body, headers, r); }
      } catch (RuntimeException e) {
        r.text(500, "text/plain", "stub error: " + e);
      }
      StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code + (r.code < 300 ? " OK" : r.code == 404 ? " Not Found" : " Error")
        + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n");
      r.cookies.forEach(k -> head.append("Set-Cookie: ").append(k).append("\r\n"));
      out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
      out.write(r.body);
    } catch (IOException | RuntimeException e) {
      // the client went away or sent no request
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != '\n'; ) if (c < 0) break; else if (c != '\r') b.write(c);
    return b.toString(StandardCharsets.ISO_8859_1);
  }

  private void route(String method, String path, Map<String, String> q, String body, Map<String, String> headers, Reply r) {
    String sid = cookie(headers, "session_id");
    Integer uid = sid == null ? null : sessions.get(sid);
    String[] seg = path.split("/");
    if (path.startsWith("/web/session/") || path.startsWith("/web/dataset/call_kw")) rpc(path, body, sid, uid, r);
    else if (path.equals("/talvelor/login-id")) {
      List<Object> list = new ArrayList<>();
      for (String[] l : loginsForMobile(q.getOrDefault("p", ""))) list.add(kv("l", l[0], "s", l[1]));
      r.json(list.size() == 1 ? kv("l", obj(list.get(0)).get("l")) : kv("l", "", "list", list));
    } else if (path.equals("/talvelor/pricing")) r.json(pricing());
    else if (path.equals("/talvelor/promo")) {
      Map<String, Object> o = rules.offerByCode(q.getOrDefault("c", ""));
      String why = rules.check(o, null);
      Map<String, Object> m = why.equals("ok") ? Rules.publicOffer(o) : kv("why", why);
      m.put("ok", why.equals("ok"));
      r.json(m);
    } else if (path.equals("/talvelor/notices")) r.json(notices(uid));
    else if (path.equals("/talvelor/team")) {
      List<Object> team = new ArrayList<>();
      for (Map<String, Object> u : db.table(Rules.USERS).values())
        if (!Boolean.FALSE.equals(u.get("active")) && rules.hasGroup(num(u.get("id")), Rules.ADMIN_GROUP)) team.add(kv("id", u.get("id"), "name", u.get("name")));
      if (uid == null) r.text(403, "text/plain", "sign in first");
      else r.json(team);
    } else if (path.equals("/web/reset_password")) resetPassword(method, q, body, cookie(headers, "rp_session"), r);
    else if (path.equals("/r")) orderPage(q.getOrDefault("t", ""), r);
    else if (method.equals("POST") && seg.length == 4 && path.startsWith("/website/form/")) r.json(websiteForm(seg[3], form(body)));
    else if (seg.length == 5 && path.startsWith("/talvelor/invoice/") && seg[4].equals("pdf")) invoicePdf(seg[3], uid, r);
    else if (seg.length == 4 && path.startsWith("/talvelor/pay/") && db.get(Rules.INV, num(seg[3])) != null) {
      Map<String, Object> inv = db.get(Rules.INV, num(seg[3]));
      r.html(200, "Pay " + str(inv.get("x_name")), "<p>Total " + str(inv.get("x_total")) + " SAR, " + esc(str(inv.get("x_status"))) + ".</p>");
    } else if (path.equals("/talvelor/static/sw.js") || path.equals("/web/service-worker.js"))
      r.text(200, "application/javascript", "self.addEventListener('push', function (e) {});");
    else if (List.of("/", "/subscribe", "/ar/subscribe", "/web/login", "/ar/jaras/demo", "/en/jaras/demo", "/talvelor/ringpage").contains(path)
      || path.startsWith("/ranna/order/")) // the site's pages: the map token, the demo, the status probes
      r.html(200, "Shop", "<p>Stand-in page for " + esc(path) + ".</p>");
    else r.text(404, "text/plain", "Not found: " + path);
  }

  // ---------------- JSON-RPC ----------------

  private void rpc(String path, String body, String sid, Integer uid, Reply r) {
    Map<String, Object> out = kv("jsonrpc", "2.0", "id", null);
    try {
      Map<String, Object> req = obj(Json.parse(body.isBlank() ? "{}" : body)), p = obj(req.get("params"));
      out.put("id", req.get("id"));
      Object result = null;
      if (path.equals("/web/session/authenticate")) result = authenticate(p, r);
      else if (path.equals("/web/session/get_session_info")) result = uid == null ? kv("uid", false) : info(uid);
      else if (path.equals("/web/session/destroy")) {
        if (sid != null) sessions.remove(sid);
        r.cookies.add("session_id=; Path=/; Max-Age=0");
      } else if (!path.startsWith("/web/dataset/call_kw")) throw new RpcError(404, "Not found: " + path, "werkzeug.exceptions.NotFound");
      else if (uid == null) throw new RpcError(100, "Session expired", "odoo.http.SessionExpiredException");
      else result = callKw(str(p.get("model")), str(p.get("method")), arr(p.get("args")), obj(p.get("kwargs")), rules.user(uid));
      out.put("result", result);
    } catch (RuntimeException e) {
      int code = e instanceof RpcError ? ((RpcError) e).code : 200;
      String msg = e.getMessage() == null ? e.toString() : e.getMessage();
      out.put("error", kv("code", code, "message", code == 100 ? "Odoo Session Expired" : "Odoo Server Error", "data",
        kv("name", e instanceof RpcError ? ((RpcError) e).name : e.getClass().getName(), "message", msg)));
    }
    r.json(out);
  }

  private Object authenticate(Map<String, Object> p, Reply r) {
    // The db parameter that Odoo's authenticate call takes is ignored here, so every login lands
    // in one store, and info() always reports the database as "shop".
    String login = str(p.get("login")).trim(), pw = str(p.get("password"));
    for (Map<String, Object> u : db.table(Rules.USERS).values())
      if (login.equalsIgnoreCase(str(u.get("login"))) && !Boolean.FALSE.equals(u.get("active")) && !pw.isEmpty() && pw.equals(u.get("password"))) {
        String sid = Rules.token(40);
        sessions.put(sid, num(u.get("id")));
        r.cookies.add("session_id=" + sid + "; Path=/; HttpOnly");
        for (String m : List.of(Rules.ACC, Rules.MEMBER))
          for (Map<String, Object> x : db.table(m).values()) if (Rules.is(x.get("x_user_id"), u.get("id"))) x.put("x_last_login", Db.now());
        return info(num(u.get("id")));
      }
    throw new RpcError("Access Denied", "odoo.exceptions.AccessDenied");
  }

  private Map<String, Object> info(int uid) {
    Map<String, Object> u = db.get(Rules.USERS, uid);
    return u == null ? kv("uid", false) : kv("uid", uid, "username", u.get("login"), "name", u.get("name"), "db", "shop",
      "is_admin", rules.hasGroup(uid, Rules.ADMIN_GROUP), "user_context", kv("lang", "en_US", "tz", "Asia/Riyadh", "uid", uid));
  }

  private Object callKw(String model, String method, List<Object> args, Map<String, Object> kw, Rules.User u) {
    db.table(model); // unknown model → error
    rules.expire();
    Object a0 = args.isEmpty() ? null : args.get(0), a1 = args.size() > 1 ? args.get(1) : null;
    List<Object> fields = arr(kw.containsKey("fields") ? kw.get("fields") : a1), out = new ArrayList<>();
    switch (method) {
      case "search_read": case "search": case "search_count": {
        boolean activeTest = !Boolean.FALSE.equals(obj(kw.get("context")).get("active_test"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : db.search(model, arr(a0 != null ? a0 : kw.get("domain")), str(kw.get("order")), activeTest))
          if (rules.visible(model, x, u)) rows.add(x);
        if (method.equals("search_count")) return rows.size();
        int off = Math.min(rows.size(), num(kw.get("offset"))), lim = num(kw.get("limit"));
        for (Map<String, Object> x : rows.subList(off, lim > 0 ? Math.min(rows.size(), off + lim) : rows.size()))
          out.add(method.equals("search") ? x.get("id") : db.export(x, fields));
        return out;
      }
      case "read":
        for (Map<String, Object> x : rows(model, a0, u)) out.add(db.export(x, fields));
        return out;
      case "create":
        if (!(a0 instanceof List)) return rules.create(model, obj(a0 != null ? a0 : kw.get("vals")), u);
        for (Object v : arr(a0)) out.add(rules.create(model, obj(v), u));
        return out;
      case "write":
        for (Map<String, Object> x : rows(model, a0, u)) rules.write(model, num(x.get("id")), obj(a1), u);
        return true;
      case "unlink":
        for (Map<String, Object> x : rows(model, a0, u)) db.table(model).remove(num(x.get("id")));
        return true;
      case "has_group": // res.users.has_group([uid], "module.group")
        return model.equals(Rules.USERS) && rules.hasGroup(a0 instanceof List ? num(a0) : u.uid, str(a1 != null ? a1 : a0));
      case "change_password": { // res.users.change_password(old, new) for the signed-in login
        Map<String, Object> me = db.get(Rules.USERS, u.uid);
        // The old password is checked as plain stored text, as at sign-in, rather than against a
        // hash as Odoo does. The new one is written as given.
        if (!model.equals(Rules.USERS) || me == null || !str(a0).equals(me.get("password"))) throw new RpcError("Access Denied", "odoo.exceptions.AccessDenied");
        if (str(a1).isEmpty()) throw new RpcError("Setting empty passwords is not allowed", "odoo.exceptions.UserError");
        me.put("password", str(a1));
        return true;
      }
      default: throw new RpcError("The method '" + method + "' does not exist on the model '" + model + "'", "AttributeError");
    }
  }

  /** The records behind an id or id list; refused when one is missing or not the caller's. */
  private List<Map<String, Object>> rows(String model, Object ids, Rules.User u) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object id : ids instanceof List ? arr(ids) : Collections.singletonList(ids)) {
      Map<String, Object> x = db.get(model, num(id));
      if (x == null) throw new RpcError("Record does not exist or has been deleted. (" + model + ", " + num(id) + ")", "odoo.exceptions.MissingError");
      if (!rules.visible(model, x, u)) throw new RpcError("You are not allowed to access '" + model + "' records.", "odoo.exceptions.AccessError");
      out.add(x);
    }
    return out;
  }

  // ---------------- plain routes ----------------

  /** [login, shop] of each head-office shop whose mobile ends in the same 9 digits, one per login. */
  private List<String[]> loginsForMobile(String p) {
    List<String[]> out = new ArrayList<>();
    String key = digits(p);
    if (key.length() < 9) return out;
    Set<String> seen = new HashSet<>();
    for (Map<String, Object> a : db.table(Rules.ACC).values()) {
      Map<String, Object> u = db.get(Rules.USERS, a.get("x_user_id"));
      if ("client".equals(a.get("x_role")) && a.get("x_parent_id") == null && !truthy(a.get("x_archived")) && !Boolean.FALSE.equals(a.get("active"))
        && digits(str(a.get("x_phone"))).endsWith(key.substring(key.length() - 9)) && u != null && !Boolean.FALSE.equals(u.get("active"))
        && seen.add(str(u.get("login")))) out.add(new String[]{str(u.get("login")), rules.title(a.get("id"))});
    }
    return out;
  }

  /** Digits only, Arabic-Indic and Persian digits made Western. */
  private static String digits(String s) {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray())
      if (Character.isDigit(c) && Character.getNumericValue(c) >= 0) b.append(Character.getNumericValue(c));
    return b.toString();
  }

  private Map<String, Object> pricing() {
    Map<String, Object> p = rules.pricing(), m = new LinkedHashMap<>();
    for (String k : List.of("single_m", "single_y", "multi_m", "multi_y", "tablet")) m.put(k, dbl(p.get("x_" + k)));
    List<Object> months = new ArrayList<>(), offers = new ArrayList<>();
    for (String s : str(p.get("x_tablet_months")).split("[,\\s]+")) if (!s.isEmpty()) months.add(num(s));
    for (Map<String, Object> o : db.table(Rules.OFFER).values())
      if (truthy(o.get("x_public")) && rules.check(o, null).equals("ok")) offers.add(Rules.publicOffer(o));
    m.putAll(kv("trial_days", num(p.get("x_trial_days")), "tablet_monthly", truthy(p.get("x_tablet_monthly")), "tablet_months", months,
      "yearly_parts", Math.max(1, num(p.get("x_yearly_parts"))), "offers", offers));
    return m;
  }

  /** Notices for this login, newest first, and when it last marked them seen. */
  private Map<String, Object> notices(Integer uid) {
    List<Object> items = new ArrayList<>();
    if (uid == null) return kv("items", items, "seen", false);
    Rules.User u = rules.user(uid);
    for (Map<String, Object> n : db.table("x_talvelor_notice").descendingMap().values()) {
      Object acc = n.get("x_account_id");
      if (items.size() < 30 && (u.admin || u.accounts.contains(acc) || acc == null && "all".equals(n.get("x_audience"))))
        items.add(kv("id", n.get("id"), "t", str(n.get("x_title")), "b", str(n.get("x_body")), "k", str(n.get("x_kind")),
          "l", str(n.get("x_link")), "a", n.get("create_date"), "s", rules.title(acc)));
    }
    Object seen = db.get(Rules.USERS, uid).get("x_notices_seen");
    return kv("items", items, "seen", seen == null ? false : seen);
  }

  /** GET: the form with its csrf_token (tied to the rp_session cookie); POST: 200 when the login exists, else 404. */
  private void resetPassword(String method, Map<String, String> q, String body, String rp, Reply r) {
    if (method.equals("GET")) {
      String sid = Rules.token(24), token = Rules.token(32);
      csrf.put(sid, token);
      r.cookies.add("rp_session=" + sid + "; Path=/; HttpOnly");
      r.html(200, "Reset password", "<form method=\"post\"><input type=\"hidden\" name=\"csrf_token\" value=\"" + token
        + "\"/><input name=\"login\" value=\"" + esc(q.getOrDefault("login", "")) + "\"/><button>Reset</button></form>");
      return;
    }
    Map<String, String> f = form(body);
    String login = f.getOrDefault("login", "").trim();
    Map<String, Object> user = db.table(Rules.USERS).values().stream().filter(u -> !login.isEmpty()
      && login.equalsIgnoreCase(str(u.get("login"))) && !Boolean.FALSE.equals(u.get("active"))).findFirst().orElse(null);
    if (rp == null || !f.getOrDefault("csrf_token", "").equals(csrf.remove(rp))) r.html(400, "Bad request", "<p>Invalid CSRF token</p>");
    else if (user == null) r.html(404, "Reset password", "<p>Reset password: invalid username or email</p>");
    else {
      // Odoo's reset mail carries a signup token, but this link carries only the login, so opening
      // it just shows the reset form again.
      rules.send("email", kv("x_email", user.get("login")), "password", "Reset your password: " + url() + "/web/reset_password?login=" + user.get("login"));
      r.html(200, "Reset password", "<p>Password reset instructions sent to your email</p>");
    }
  }

  private Map<String, Object> websiteForm(String model, Map<String, String> f) {
    if (model.equals(Rules.ACC)) return rules.signup(f);
    if (model.equals("x_talvelor_pw_req")) return rules.pwRequest(f.getOrDefault("x_name", ""), loginsForMobile(f.getOrDefault("x_name", "")));
    if (!model.equals("x_talvelor_job_app")) return kv("error", "This form is not open to guests: " + model);
    Map<String, Object> v = kv("x_status", "new");
    f.forEach((k, x) -> { if (k.startsWith("x_") && !k.equals("x_status")) v.put(k, x); });
    return kv("id", db.insert(model, v, 0));
  }

  /** The customer's order page; opening it marks the order scanned. */
  private void orderPage(String token, Reply r) {
    Map<String, Object> o = db.table("x_talvelor_order").values().stream().filter(x -> !token.isEmpty() && token.equals(x.get("x_token"))).findFirst().orElse(null);
    if (o == null) { r.html(404, "Order not found", ""); return; }
    o.put("x_scanned", true);
    String shop = rules.title(o.get("x_account_id")), review = "";
    for (Map<String, Object> p : db.table("x_talvelor_profile").values())
      if (Rules.is(p.get("x_account_id"), o.get("x_account_id"))) {
        shop = str(p.get("x_display_en")).isEmpty() ? shop : str(p.get("x_display_en"));
        review = str(p.get("x_review_url"));
      }
    r.html(200, shop, "<p>Order " + esc(str(o.get("x_name"))) + ": <b id=\"status\">" + esc(str(o.get("x_status")).isEmpty() ? "preparing"
      : str(o.get("x_status"))) + "</b></p>" + (review.isEmpty() ? "" : "<p><a href=\"" + esc(review) + "\">Leave a review</a></p>"));
  }

  /** GET /talvelor/invoice/<id>/pdf: a one-page PDF written from the invoice record. */
  private void invoicePdf(String id, Integer uid, Reply r) {
    Map<String, Object> inv = db.get(Rules.INV, num(id));
    if (uid == null || inv == null || !rules.visible(Rules.INV, inv, rules.user(uid))) { r.text(404, "text/plain", "Not found"); return; }
    List<String> lines = new ArrayList<>(List.of("Invoice " + str(inv.get("x_name")), "Shop: " + rules.title(inv.get("x_account_id"))));
    for (String f : List.of("date", "period_from", "period_to", "description", "amount", "discount", "vat", "total", "status"))
      lines.add(f.replace('_', ' ') + ": " + str(inv.get("x_" + f)));
    StringBuilder text = new StringBuilder("BT /F1 12 Tf 60 780 Td 16 TL");
    for (String l : lines) text.append(" (").append(l.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
    text.append(" ET");
    String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
      "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("0000000000 65535 f \n");
    for (int i = 0; i < objs.length; i++) {
      xref.append(String.format("%010d 00000 n \n", pdf.length()));
      pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
    }
    int start = pdf.length();
    pdf.append("xref\n0 ").append(objs.length + 1).append("\n").append(xref).append("trailer\n<< /Size ").append(objs.length + 1)
      .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
    r.code = 200;
    r.type = "application/pdf";
    r.body = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  // ---------------- small helpers ----------------

  /** A query string or form body. */
  private static Map<String, String> form(String body) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String kv : body == null ? new String[0] : body.split("&")) {
      String[] p = kv.split("=", 2);
      if (!kv.isEmpty()) m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
    }
    return m;
  }

  private static String cookie(Map<String, String> headers, String name) {
    for (String part : headers.getOrDefault("cookie", "").split(";"))
      if (part.trim().startsWith(name + "=") && part.trim().length() > name.length() + 1) return part.trim().substring(name.length() + 1);
    return null;
  }

  private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
