// Stand-in for the shop's server, for tests and local runs: the in-memory records, searched with
// Odoo-style prefix domains and read back the way the app reads them.
package stub;

import static stub.Json.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

final class Db {
  /** The models the server knows; a call on any other one is an error. */
  static final List<String> MODELS = List.of("res.users", "ir.cron", "mail.mail", "x_jaras_code_req", "x_jaras_commission",
    "x_talvelor_account", "x_talvelor_member", "x_talvelor_profile", "x_talvelor_order", "x_talvelor_invoice",
    "x_talvelor_ticket", "x_talvelor_chat", "x_talvelor_request", "x_talvelor_review", "x_talvelor_tablet_order",
    "x_talvelor_tablet_drop", "x_talvelor_offer", "x_talvelor_pricing", "x_talvelor_expense", "x_talvelor_proposal",
    "x_talvelor_wa", "x_talvelor_pw_req", "x_talvelor_job_app", "x_talvelor_notice");

  /** Many2one fields (one meaning in every model) and the model they point at. */
  static final Map<String, String> M2O = Map.ofEntries(Map.entry("x_account_id", "x_talvelor_account"),
    Map.entry("x_parent_id", "x_talvelor_account"), Map.entry("x_sales_id", "x_talvelor_account"),
    Map.entry("x_shop_id", "x_talvelor_account"), Map.entry("x_user_id", "res.users"), Map.entry("x_claim_uid", "res.users"),
    Map.entry("x_call_uid", "res.users"), Map.entry("create_uid", "res.users"), Map.entry("write_uid", "res.users"),
    Map.entry("x_invoice_id", "x_talvelor_invoice"), Map.entry("x_order_id", "x_talvelor_tablet_order"),
    Map.entry("x_ticket_id", "x_talvelor_ticket"), Map.entry("x_offer_id", "x_talvelor_offer"));

  /** Kept on the server only. */
  static final Set<String> HIDDEN = Set.of("password", "x_groups", "x_offer_ids");

  private final Map<String, TreeMap<Integer, Map<String, Object>>> tables = new HashMap<>();

  // ---- time: dates are local days, datetimes UTC, as Odoo stores them ----
  static String now() { return utc(System.currentTimeMillis()); }
  static String today(int plusDays) { return fmt("yyyy-MM-dd", TimeZone.getDefault(), System.currentTimeMillis() + plusDays * 86_400_000L); }
  private static String utc(long ms) { return fmt("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), ms); }
  private static String fmt(String p, TimeZone tz, long ms) {
    SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
    f.setTimeZone(tz);
    return f.format(new Date(ms));
  }

  /** Seed tokens: "@today", "@today+7d", "@now-2h", "@now-30m", "@base/…" (the server URL). */
  static Object token(Object v, String base) {
    Matcher m = Pattern.compile("@(today|now)(?:([+-]\\d+)([dhm]))?").matcher(v instanceof String ? (String) v : "");
    if (v instanceof String && ((String) v).startsWith("@base")) return base + ((String) v).substring(5);
    if (!m.matches()) return v;
    long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2).replace("+", ""));
    long t = n * (m.group(3) == null ? 0 : m.group(3).equals("d") ? 86_400_000L : m.group(3).equals("h") ? 3_600_000L : 60_000L);
    return m.group(1).equals("today") ? today((int) (t / 86_400_000L)) : utc(System.currentTimeMillis() + t);
  }

  void load(String seedJson, String base) {
    tables.clear();
    for (String m : MODELS) tables.put(m, new TreeMap<>());
    for (Map.Entry<String, Object> e : obj(Json.parse(seedJson)).entrySet()) {
      if (e.getKey().startsWith("_")) continue; // comments
      for (Object o : arr(e.getValue())) {
        Map<String, Object> r = new LinkedHashMap<>();
        obj(o).forEach((k, x) -> r.put(k, token(x, base)));
        TreeMap<Integer, Map<String, Object>> t = table(e.getKey());
        int id = num(r.get("id")) > 0 ? num(r.get("id")) : t.isEmpty() ? 1 : t.lastKey() + 1;
        r.put("id", id);
        r.putIfAbsent("create_date", now());
        r.putIfAbsent("write_date", r.get("create_date"));
        t.put(id, normalize(r));
      }
    }
  }

  TreeMap<Integer, Map<String, Object>> table(String model) {
    TreeMap<Integer, Map<String, Object>> t = tables.get(model);
    if (t == null) throw new RpcError("Object " + model + " doesn't exist", "KeyError");
    return t;
  }

  Map<String, Object> get(String model, Object id) { return id == null ? null : table(model).get(num(id)); }

  /** Many2one values are kept as an Integer id or null, whatever shape they came in. */
  static Map<String, Object> normalize(Map<String, Object> vals) {
    vals.replaceAll((k, v) -> !M2O.containsKey(k) ? v : num(v) > 0 ? (Object) num(v) : null);
    return vals;
  }

  int insert(String model, Map<String, Object> vals, int uid) {
    TreeMap<Integer, Map<String, Object>> t = table(model);
    // Ids here are the highest id in the table plus one, so a freed top id would be handed out
    // again, whereas Odoo takes ids from a PostgreSQL sequence that never goes back.
    int id = t.isEmpty() ? 1 : t.lastKey() + 1;
    Map<String, Object> r = new LinkedHashMap<>(vals);
    r.put("id", id);
    r.put("create_date", now());
    r.put("write_date", r.get("create_date"));
    if (uid > 0) { r.put("create_uid", uid); r.put("write_uid", uid); }
    t.put(id, normalize(r));
    return id;
  }

  void update(String model, int id, Map<String, Object> vals, int uid) {
    Map<String, Object> r = get(model, id), v = normalize(new LinkedHashMap<>(vals));
    // A missing record is skipped silently here, whereas Odoo raises a MissingError on a write to
    // a record that does not exist.
    if (r == null) return;
    v.remove("id");
    r.putAll(v);
    r.put("write_date", now());
    if (uid > 0) r.put("write_uid", uid);
  }

  String name(String model, Object id) {
    Map<String, Object> r = get(model, id);
    return r == null ? "" : str(r.get("x_name")).isEmpty() ? str(r.get("name")) : str(r.get("x_name"));
  }

  /** One record as the app reads it: many2one as [id, name], empty as false; no fields = all. */
  Map<String, Object> export(Map<String, Object> r, List<Object> fields) {
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("id", r.get("id"));
    // With no fields asked for, only the keys this record actually holds come back, whereas Odoo's
    // read returns every readable field of the model, with unset ones as false.
    for (Object o : fields.isEmpty() ? new ArrayList<Object>(r.keySet()) : fields) {
      String f = String.valueOf(o);
      if (HIDDEN.contains(f) || f.equals("id")) continue;
      Object v = r.get(f); // a few fields derive from linked records
      if (f.equals("x_login")) v = get("res.users", r.get("x_user_id")) == null ? null : get("res.users", r.get("x_user_id")).get("login");
      if (f.equals("x_claim_name") && r.get("x_claim_uid") != null) v = name("res.users", r.get("x_claim_uid"));
      if (f.equals("x_sales_name") && r.get("x_sales_id") != null) v = name("x_talvelor_account", r.get("x_sales_id"));
      if (M2O.containsKey(f) && v != null) v = List.of(v, name(M2O.get(f), v));
      out.put(f, v == null ? false : v);
    }
    return out;
  }

  // ---- searching ----
  List<Map<String, Object>> search(String model, List<Object> domain, String order, boolean activeTest) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> r : table(model).values()) {
      int[] pos = {0};
      boolean ok = !(activeTest && Boolean.FALSE.equals(r.get("active")));
      while (ok && pos[0] < domain.size()) ok = eval(r, domain, pos); // terms side by side are ANDed
      if (ok) out.add(r);
    }
    out.sort(comparator(order));
    return out;
  }

  /** One prefix-notation expression ('!', '&', '|' or a [field, op, value] leaf) from pos on. */
  private boolean eval(Map<String, Object> r, List<Object> d, int[] pos) {
    Object t = d.get(pos[0]++);
    if ("!".equals(t)) return !eval(r, d, pos);
    if ("&".equals(t) || "|".equals(t)) {
      boolean a = eval(r, d, pos), b = eval(r, d, pos);
      return t.equals("&") ? a && b : a || b;
    }
    List<Object> leaf = arr(t);
    if (leaf.size() != 3) throw new RpcError("Invalid leaf " + Json.write(t), "ValueError");
    String f = String.valueOf(leaf.get(0)), op = String.valueOf(leaf.get(1)).toLowerCase();
    Object want = leaf.get(2);
    Object have = M2O.containsKey(f) && want instanceof String ? name(M2O.get(f), r.get(f)) : r.get(f);
    switch (op) {
      case "=": return eq(have, want);
      case "!=": return !eq(have, want);
      case "in": return arr(want).stream().anyMatch(w -> eq(have, w));
      case "not in": return arr(want).stream().noneMatch(w -> eq(have, w));
      case "<": case "<=": case ">": case ">=": {
        if (empty(have) || empty(want)) return false;
        int c = compare(have, want);
        return op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
      }
      case "like": case "ilike": case "=like": case "=ilike": case "not like": case "not ilike": {
        String pat = op.contains("=") ? str(want) : "%" + str(want) + "%";
        StringBuilder re = new StringBuilder();
        for (char c : pat.toCharArray()) re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        int flags = Pattern.DOTALL | (op.contains("ilike") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        return op.startsWith("not") == (empty(have) || !Pattern.compile(re.toString(), flags).matcher(str(have)).matches());
      }
      default: throw new RpcError("Invalid operator " + op, "ValueError");
    }
  }

  static boolean empty(Object v) { return v == null || Boolean.FALSE.equals(v) || "".equals(v); }

  /** Odoo's '=': false matches empty values, numbers compare as numbers. */
  static boolean eq(Object have, Object want) {
    if (empty(want) && !"".equals(want)) return empty(have);
    if (Boolean.TRUE.equals(want)) return truthy(have);
    if (have instanceof Number && want instanceof Number) return dbl(have) == dbl(want);
    return !empty(have) && str(have).equals(str(want));
  }

  static int compare(Object a, Object b) {
    return a instanceof Number && b instanceof Number ? Double.compare(dbl(a), dbl(b)) : str(a).compareTo(str(b));
  }

  /** "x_date desc, id desc": empty values last going up and first going down, as PostgreSQL does. */
  static Comparator<Map<String, Object>> comparator(String order) {
    Comparator<Map<String, Object>> c = (x, y) -> 0;
    for (String part : (order == null || order.isBlank() ? "id" : order).split(",")) {
      String[] w = part.trim().split("\\s+");
      Comparator<Map<String, Object>> one = (x, y) -> {
        Object a = x.get(w[0]), b = y.get(w[0]);
        return empty(a) || empty(b) ? Boolean.compare(empty(a), empty(b)) : compare(a, b);
      };
      c = c.thenComparing(w.length > 1 && w[1].equalsIgnoreCase("desc") ? one.reversed() : one);
    }
    return c.thenComparing(x -> num(x.get("id")));
  }
}
