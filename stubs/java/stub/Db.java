// Stand-in for the shop's server, for tests and local runs: the in-memory records, searched with
// Odoo-style prefix domains and read back the way the app expects (many2one as [id, name], empty as false).
package stub;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Pattern;

final class Db {
    /** Models the server knows; a call on any other model is an error. */
    static final List<String> MODELS = List.of("res.users", "ir.cron", "mail.mail",
        "x_talvelor_account", "x_talvelor_member", "x_talvelor_profile", "x_talvelor_order",
        "x_talvelor_invoice", "x_talvelor_ticket", "x_talvelor_chat", "x_talvelor_request",
        "x_talvelor_review", "x_talvelor_tablet_order", "x_talvelor_tablet_drop", "x_talvelor_offer",
        "x_talvelor_pricing", "x_talvelor_expense", "x_talvelor_proposal", "x_talvelor_wa",
        "x_talvelor_pw_req", "x_talvelor_job_app", "x_talvelor_notice", "x_jaras_code_req", "x_jaras_commission");

    /** Many2one fields (same meaning in every model) and the model they point at. */
    static final Map<String, String> M2O = Map.ofEntries(
        Map.entry("x_account_id", "x_talvelor_account"), Map.entry("x_parent_id", "x_talvelor_account"),
        Map.entry("x_sales_id", "x_talvelor_account"), Map.entry("x_shop_id", "x_talvelor_account"),
        Map.entry("x_user_id", "res.users"), Map.entry("x_claim_uid", "res.users"),
        Map.entry("x_call_uid", "res.users"), Map.entry("create_uid", "res.users"),
        Map.entry("write_uid", "res.users"), Map.entry("x_invoice_id", "x_talvelor_invoice"),
        Map.entry("x_order_id", "x_talvelor_tablet_order"), Map.entry("x_ticket_id", "x_talvelor_ticket"),
        Map.entry("x_offer_id", "x_talvelor_offer"));

    /** Never sent to the app. */
    static final Set<String> HIDDEN = Set.of("password", "x_groups", "x_offer_ids");

    final Map<String, TreeMap<Integer, Map<String, Object>>> tables = new HashMap<>();

    // ---- time ----
    static String utc(long ms) { return fmt("yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"), ms); }
    static String now() { return utc(System.currentTimeMillis()); }
    static String day(long ms) { return fmt("yyyy-MM-dd", TimeZone.getDefault(), ms); }
    static String today(int plusDays) { return day(System.currentTimeMillis() + plusDays * 86_400_000L); }
    private static String fmt(String p, TimeZone tz, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
        f.setTimeZone(tz);
        return f.format(new Date(ms));
    }

    /** "@today", "@today+7d", "@now-2h", "@now-30m", "@base/…" in the seed. */
    static Object token(Object v, String base) {
        if (!(v instanceof String) || !((String) v).startsWith("@")) return v;
        String s = (String) v;
        if (s.startsWith("@base")) return base + s.substring(5);
        var m = Pattern.compile("@(today|now)(?:([+-]\\d+)([dhm]))?").matcher(s);
        if (!m.matches()) return v;
        long n = m.group(2) == null ? 0 : Long.parseLong(m.group(2).replace("+", ""));
        long unit = m.group(3) == null ? 0 : switch (m.group(3)) { case "d" -> 86_400_000L; case "h" -> 3_600_000L; default -> 60_000L; };
        long t = System.currentTimeMillis() + n * unit;
        return m.group(1).equals("today") ? day(t) : utc(t);
    }

    // ---- storage ----
    void load(String seedJson, String base) {
        tables.clear();
        for (String m : MODELS) tables.put(m, new TreeMap<>());
        for (Map.Entry<String, Object> e : Json.map(Json.parse(seedJson)).entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            TreeMap<Integer, Map<String, Object>> t = table(e.getKey());
            for (Object o : Json.list(e.getValue())) {
                Map<String, Object> r = new LinkedHashMap<>();
                for (Map.Entry<String, Object> f : Json.map(o).entrySet()) r.put(f.getKey(), token(f.getValue(), base));
                int id = Json.num(r.get("id"));
                if (id <= 0) id = t.isEmpty() ? 1 : t.lastKey() + 1;
                r.put("id", id);
                r.putIfAbsent("create_date", now());
                r.putIfAbsent("write_date", r.get("create_date"));
                normalize(r);
                t.put(id, r);
            }
        }
    }

    TreeMap<Integer, Map<String, Object>> table(String model) {
        TreeMap<Integer, Map<String, Object>> t = tables.get(model);
        if (t == null) throw new RpcError("Object " + model + " doesn't exist", "builtins.KeyError");
        return t;
    }

    Map<String, Object> get(String model, int id) { return table(model).get(id); }

    /** Many2one values are kept as an Integer id or null, whatever shape they came in. */
    static void normalize(Map<String, Object> vals) {
        for (Map.Entry<String, Object> e : vals.entrySet()) {
            if (!M2O.containsKey(e.getKey())) continue;
            int id = Json.num(e.getValue());
            e.setValue(id > 0 ? id : null);
        }
    }

    int insert(String model, Map<String, Object> vals, int uid) {
        TreeMap<Integer, Map<String, Object>> t = table(model);
        int id = t.isEmpty() ? 1 : t.lastKey() + 1;
        Map<String, Object> r = new LinkedHashMap<>(vals);
        r.remove("id");
        r.put("id", id);
        String now = now();
        r.put("create_date", now); r.put("write_date", now);
        if (uid > 0) { r.put("create_uid", uid); r.put("write_uid", uid); }
        normalize(r);
        t.put(id, r);
        return id;
    }

    void update(String model, int id, Map<String, Object> vals, int uid) {
        Map<String, Object> r = get(model, id);
        if (r == null) return;
        Map<String, Object> v = new LinkedHashMap<>(vals);
        v.remove("id");
        normalize(v);
        r.putAll(v);
        r.put("write_date", now());
        if (uid > 0) r.put("write_uid", uid);
    }

    // ---- reading ----
    String displayName(String model, Integer id) {
        Map<String, Object> r = id == null ? null : tables.getOrDefault(model, new TreeMap<>()).get(id);
        if (r == null) return "";
        String n = Json.str(r.get("x_name"));
        return n.isEmpty() ? Json.str(r.get("name")) : n;
    }

    /** One record as the app reads it; an empty field list means every stored field. */
    Map<String, Object> export(String model, Map<String, Object> r, List<Object> fields) {
        List<String> names = new ArrayList<>();
        if (fields == null || fields.isEmpty()) names.addAll(r.keySet());
        else for (Object f : fields) names.add(String.valueOf(f));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", r.get("id"));
        for (String f : names) {
            if (HIDDEN.contains(f) || f.equals("id")) continue;
            Object v = computed(model, r, f);
            if (M2O.containsKey(f)) v = v == null ? false : List.of(v, displayName(M2O.get(f), (Integer) v));
            out.put(f, v == null ? false : v);
        }
        return out;
    }

    /** A few fields the server derives from linked records. */
    private Object computed(String model, Map<String, Object> r, String f) {
        switch (f) {
            case "x_login": {
                Map<String, Object> u = r.get("x_user_id") == null ? null : get("res.users", (Integer) r.get("x_user_id"));
                return u == null ? null : u.get("login");
            }
            case "x_claim_name": return r.get("x_claim_uid") == null ? null : displayName("res.users", (Integer) r.get("x_claim_uid"));
            case "x_sales_name":
                return model.equals("x_talvelor_proposal") && r.get("x_sales_id") != null
                    ? displayName("x_talvelor_account", (Integer) r.get("x_sales_id")) : r.get(f);
            case "display_name": return displayName(model, (Integer) r.get("id"));
            default: return r.get(f);
        }
    }

    // ---- searching ----
    List<Map<String, Object>> search(String model, List<Object> domain, String order, boolean activeTest) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(model).values()) {
            if (activeTest && Boolean.FALSE.equals(r.get("active"))) continue;
            if (matches(model, r, domain)) out.add(r);
        }
        out.sort(comparator(order));
        return out;
    }

    boolean matches(String model, Map<String, Object> r, List<Object> domain) {
        if (domain == null) return true;
        int[] pos = {0};
        boolean ok = true;
        while (pos[0] < domain.size()) ok &= eval(model, r, domain, pos);
        return ok;
    }

    private boolean eval(String model, Map<String, Object> r, List<Object> d, int[] pos) {
        Object t = d.get(pos[0]++);
        if ("!".equals(t)) return !eval(model, r, d, pos);
        if ("&".equals(t)) { boolean a = eval(model, r, d, pos); return eval(model, r, d, pos) & a; }
        if ("|".equals(t)) { boolean a = eval(model, r, d, pos); return eval(model, r, d, pos) | a; }
        List<Object> leaf = Json.list(t);
        if (leaf.size() != 3) {
            if (leaf.size() == 1 && Json.num(leaf.get(0)) == 1) return true; // (1, '=', 1) style leaves
            throw new RpcError("Invalid leaf " + Json.write(t), "ValueError");
        }
        String f = String.valueOf(leaf.get(0)), op = String.valueOf(leaf.get(1)).toLowerCase();
        Object want = leaf.get(2);
        Object have = f.equals("id") ? r.get("id") : M2O.containsKey(f) && want instanceof String && op.contains("like")
            ? displayName(M2O.get(f), (Integer) r.get(f)) : r.get(f);
        switch (op) {
            case "=": case "==": return eq(have, want);
            case "!=": case "<>": return !eq(have, want);
            case "in": return Json.list(want).stream().anyMatch(w -> eq(have, w));
            case "not in": return Json.list(want).stream().noneMatch(w -> eq(have, w));
            case "<": case "<=": case ">": case ">=": {
                if (empty(have) || empty(want)) return false;
                int c = compare(have, want);
                return op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
            }
            case "like": case "ilike": case "=like": case "=ilike": case "not like": case "not ilike": {
                boolean neg = op.startsWith("not"), ci = op.contains("ilike");
                String pat = Json.str(want);
                if (!op.startsWith("=")) pat = "%" + pat + "%";
                boolean m = !empty(have) && like(Json.str(have), pat, ci);
                return neg != m;
            }
            default: throw new RpcError("Invalid operator " + op, "ValueError");
        }
    }

    static boolean empty(Object v) {
        return v == null || Boolean.FALSE.equals(v) || "".equals(v);
    }

    static boolean eq(Object have, Object want) {
        if (want == null || Boolean.FALSE.equals(want)) return empty(have);
        if (Boolean.TRUE.equals(want)) return Boolean.TRUE.equals(have) || have instanceof Number && ((Number) have).doubleValue() != 0;
        if (empty(have)) return false;
        if (have instanceof Number && want instanceof Number) return ((Number) have).doubleValue() == ((Number) want).doubleValue();
        return Json.str(have).equals(Json.str(want));
    }

    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return Json.str(a).compareTo(Json.str(b));
    }

    private static boolean like(String s, String pat, boolean ci) {
        StringBuilder re = new StringBuilder();
        for (char c : pat.toCharArray()) re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        return Pattern.compile(re.toString(), ci ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL)
            .matcher(s).matches();
    }

    /** "x_date desc, id desc"; nulls last going up, first going down (as PostgreSQL does). */
    static Comparator<Map<String, Object>> comparator(String order) {
        Comparator<Map<String, Object>> c = null;
        String spec = order == null || order.isBlank() ? "id" : order;
        for (String part : spec.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            String f = w[0];
            boolean desc = w.length > 1 && w[1].equalsIgnoreCase("desc");
            Comparator<Map<String, Object>> one = (x, y) -> {
                Object a = x.get(f), b = y.get(f);
                if (empty(a) && empty(b)) return 0;
                if (empty(a)) return 1;
                if (empty(b)) return -1;
                return compare(a, b);
            };
            if (desc) one = one.reversed();
            c = c == null ? one : c.thenComparing(one);
        }
        Comparator<Map<String, Object>> byId = Comparator.comparingInt(x -> (Integer) x.get("id"));
        return c == null ? byId : c.thenComparing(byId);
    }
}
