// Stand-in for the shop's server, for tests and local runs: who may see what, and the server-side
// rules the app waits on (request results, code requests, offers, payments, rings, messages).
package stub;

import java.security.SecureRandom;
import java.util.*;
import java.util.function.Supplier;

final class Rules {
    static final String ADMIN_GROUP = "talvelor.group_admin", MANAGER_GROUP = "talvelor.group_manager",
        SALES_GROUP = "talvelor.group_sales";
    private static final SecureRandom RNG = new SecureRandom();

    private final Db db;
    private final Supplier<String> base;

    Rules(Db db, Supplier<String> base) { this.db = db; this.base = base; }

    /** The signed-in login as the rules see it. */
    static final class User {
        int uid; String login = "", name = ""; boolean admin;
        Set<Integer> accounts = new LinkedHashSet<>();
        Integer main, salesId;
    }

    User user(int uid) {
        User u = new User();
        u.uid = uid;
        Map<String, Object> rec = db.get("res.users", uid);
        if (rec == null) return u;
        u.login = Json.str(rec.get("login"));
        u.name = Json.str(rec.get("name"));
        u.admin = hasGroup(uid, ADMIN_GROUP);
        for (Map<String, Object> a : db.table("x_talvelor_account").values())
            if (Integer.valueOf(uid).equals(a.get("x_user_id"))) {
                u.accounts.add((Integer) a.get("id"));
                if ("sales".equals(a.get("x_role")) && u.salesId == null) u.salesId = (Integer) a.get("id");
            }
        for (Map<String, Object> m : db.table("x_talvelor_member").values())
            if (Integer.valueOf(uid).equals(m.get("x_user_id")) && m.get("x_account_id") != null && !"disabled".equals(m.get("x_status")))
                u.accounts.add((Integer) m.get("x_account_id"));
        for (int id : u.accounts) {
            Map<String, Object> a = db.get("x_talvelor_account", id);
            if (a == null || "sales".equals(a.get("x_role")) || "admin".equals(a.get("x_role"))) continue;
            Integer head = a.get("x_parent_id") == null ? id : (Integer) a.get("x_parent_id");
            if (u.main == null || head.equals(id)) { u.main = head; if (head.equals(id)) break; }
        }
        return u;
    }

    boolean hasGroup(int uid, String group) {
        Map<String, Object> rec = db.get("res.users", uid);
        return rec != null && Json.list(rec.get("x_groups")).contains(group);
    }

    /** Record rules: admins see everything; others what belongs to their shops or to themselves. */
    boolean visible(String model, Map<String, Object> r, User u) {
        if (u.admin) return true;
        Object acc = r.get("x_account_id");
        switch (model) {
            case "x_talvelor_account":
                return u.accounts.contains(r.get("id")) || u.salesId != null && (u.salesId.equals(r.get("x_sales_id"))
                    || "sales".equals(r.get("x_role")) || "admin".equals(r.get("x_role")));
            case "x_talvelor_member": case "x_talvelor_order": case "x_talvelor_invoice":
            case "x_talvelor_ticket": case "x_talvelor_tablet_order":
                return u.accounts.contains(acc);
            case "x_talvelor_review":
                return u.accounts.contains(acc) || Integer.valueOf(u.uid).equals(r.get("create_uid"));
            case "x_talvelor_chat": return visibleId("x_talvelor_ticket", r.get("x_ticket_id"), u);
            case "x_talvelor_tablet_drop": return visibleId("x_talvelor_tablet_order", r.get("x_order_id"), u);
            case "x_talvelor_request": case "x_jaras_code_req": return Integer.valueOf(u.uid).equals(r.get("create_uid"));
            case "x_jaras_commission": return u.salesId != null && u.salesId.equals(r.get("x_sales_id"));
            case "x_talvelor_proposal": return u.salesId != null;
            case "x_talvelor_profile": case "x_talvelor_pricing": case "x_talvelor_offer": return true;
            case "res.users": return Integer.valueOf(u.uid).equals(r.get("id"));
            default: return false;
        }
    }

    private boolean visibleId(String model, Object id, User u) {
        Map<String, Object> r = id == null ? null : db.get(model, (Integer) id);
        return r != null && visible(model, r, u);
    }

    // ---- create / write ----
    int create(String model, Map<String, Object> in, User u) {
        Map<String, Object> v = new LinkedHashMap<>(in);
        alias(model, v);
        Db.normalize(v);
        String now = Db.now();
        switch (model) {
            case "x_talvelor_order":
                v.putIfAbsent("x_status", "preparing");
                if (Db.empty(v.get("x_token"))) v.put("x_token", token(18));
                v.putIfAbsent("x_rings", 0L);
                break;
            case "x_talvelor_ticket":
                v.putIfAbsent("x_status", "open");
                v.putIfAbsent("x_author", u.name);
                v.putIfAbsent("x_author_email", u.login);
                v.put("x_last_at", now);
                if (u.admin) { v.put("x_by_talvelor", true); v.put("x_unread_shop", true); }
                else { v.put("x_unread_talvelor", true); if (v.get("x_account_id") == null) v.put("x_account_id", u.main); }
                break;
            case "x_talvelor_chat":
                v.putIfAbsent("x_author", u.name);
                v.put("x_from_talvelor", u.admin);
                break;
            case "x_talvelor_review":
                if (v.get("x_account_id") == null) v.put("x_account_id", u.main);
                v.putIfAbsent("x_author", u.name);
                break;
            case "x_talvelor_invoice":
                v.putIfAbsent("x_status", "due");
                v.putIfAbsent("x_date", Db.today(0));
                break;
            case "x_talvelor_tablet_order": {
                boolean nfc = "nfc".equals(v.get("x_kind"));
                v.put("x_kind", nfc ? "nfc" : "tablet");
                v.putIfAbsent("x_status", "new");
                v.putIfAbsent("x_source", "app");
                if (v.get("x_unit") == null) v.put("x_unit", nfc ? 0.0 : Json.dbl(pricing().get("x_tablet")));
                long qty = Math.max(1, Json.num(v.get("x_qty")));
                v.put("x_qty", qty);
                v.put("x_total", round(qty * Json.dbl(v.get("x_unit"))));
                break;
            }
            case "x_talvelor_member":
                v.putIfAbsent("x_status", "active");
                if (v.get("x_user_id") == null && !Db.empty(v.get("x_email")))
                    v.put("x_user_id", userFor(Json.str(v.get("x_email")), Json.str(v.get("x_name")), null));
                break;
            case "x_talvelor_account": {
                v.putIfAbsent("x_role", "client");
                String role = Json.str(v.get("x_role"));
                if (v.get("x_user_id") == null && !Db.empty(v.get("x_email")))
                    v.put("x_user_id", userFor(Json.str(v.get("x_email")), Json.str(v.get("x_name")),
                        role.equals("admin") ? ADMIN_GROUP : role.equals("sales") ? SALES_GROUP : MANAGER_GROUP));
                break;
            }
            default:
        }
        int id = db.insert(model, v, u.uid);
        Map<String, Object> r = db.get(model, id);
        switch (model) {
            case "x_talvelor_request":
                r.put("x_result", request(Json.str(r.get("x_kind")), Json.map(parse(r.get("x_data"))), u));
                break;
            case "x_jaras_code_req":
                r.put("x_result", codeRequest(Json.str(r.get("x_kind")), Json.str(r.get("x_code")), r.get("x_account_id"), u));
                break;
            case "x_talvelor_invoice":
                if (Db.empty(r.get("x_name"))) r.put("x_name", String.format("INV-%04d", id));
                if (Db.empty(r.get("x_pay_url"))) r.put("x_pay_url", base.get() + "/talvelor/pay/" + id);
                break;
            case "x_talvelor_tablet_order": {
                r.put("x_name", String.format("TAB-%04d", id));
                if (Json.dbl(r.get("x_total")) > 0 && r.get("x_invoice_id") == null)
                    r.put("x_invoice_id", create("x_talvelor_invoice", map("x_account_id", r.get("x_account_id"),
                        "x_description", (nfc(r) ? "NFC stands x" : "Tablets x") + r.get("x_qty"), "x_amount", r.get("x_total")), u));
                db.insert("x_talvelor_tablet_drop", map("x_order_id", id, "x_qty", r.get("x_qty"),
                    "x_name", accountTitle(r.get("x_account_id")), "x_confirmed", false), u.uid);
                break;
            }
            case "x_talvelor_chat": {
                Map<String, Object> t = db.get("x_talvelor_ticket", Json.num(r.get("x_ticket_id")));
                if (t != null) db.update("x_talvelor_ticket", (Integer) t.get("id"),
                    map("x_last_at", Db.now(), u.admin ? "x_unread_shop" : "x_unread_talvelor", true), u.uid);
                break;
            }
            case "x_talvelor_ticket":
                if (!u.admin) notice(null, "support", "New chat||New chat", Json.str(r.get("x_name")), "messages");
                break;
            case "x_talvelor_member":
                if (r.get("x_user_id") != null) mail(Json.str(r.get("x_email")), "You are invited", "Set your password: "
                    + base.get() + "/web/reset_password?login=" + r.get("x_email"));
                break;
            default:
        }
        after(model, id, v, null, u);
        return id;
    }

    void write(String model, int id, Map<String, Object> in, User u) {
        Map<String, Object> v = new LinkedHashMap<>(in);
        alias(model, v);
        Map<String, Object> old = new LinkedHashMap<>(db.get(model, id));
        db.update(model, id, v, u.uid);
        after(model, id, v, old, u);
    }

    /** The app uses two names for a few tablet-order fields. */
    private static void alias(String model, Map<String, Object> v) {
        if (!model.equals("x_talvelor_tablet_order")) return;
        if (v.containsKey("x_cancel_pending")) v.put("x_cancel_req", v.remove("x_cancel_pending"));
        if (v.containsKey("x_note")) v.put("x_notes", v.remove("x_note"));
        if (v.containsKey("x_nfc")) v.put("x_kind", Json.truthy(v.remove("x_nfc")) ? "nfc" : "tablet");
    }

    /** Rules triggered by the fields a create or write set (old == null on create). */
    private void after(String model, int id, Map<String, Object> v, Map<String, Object> old, User u) {
        Map<String, Object> r = db.get(model, id);
        String status = Json.str(r.get("x_status"));
        boolean statusChanged = v.containsKey("x_status") && (old == null || !status.equals(Json.str(old.get("x_status"))));
        switch (model) {
            case "x_talvelor_account": case "x_talvelor_member":
                if (v.containsKey("x_give_offer") && !Db.empty(v.get("x_give_offer"))) {
                    Map<String, Object> offer = db.get("x_talvelor_offer", Json.num(v.get("x_give_offer")));
                    r.put("x_promo_result", offer == null ? "not-found" : applyOffer(offer, r));
                    r.put("x_give_offer", false);
                }
                if (!Db.empty(v.get("x_pw_send"))) { sendPassword(r, Json.str(v.get("x_pw_send"))); r.put("x_pw_send", false); }
                if (Json.truthy(v.get("x_reset"))) { sendPassword(r, "link"); r.put("x_reset", false); }
                if (statusChanged || v.containsKey("active")) syncUser(model, r);
                break;
            case "x_talvelor_order":
                if (statusChanged && status.equals("ready")) { r.put("x_ready_at", Db.now()); ring(r); }
                if (statusChanged && status.equals("done")) r.put("x_done_at", Db.now());
                if (v.containsKey("x_ring_at") && old != null) ring(r);
                if (Json.truthy(v.get("x_auto_ring")) && old != null && !Json.truthy(old.get("x_auto_ring"))) ring(r);
                break;
            case "x_talvelor_invoice":
                if (v.containsKey("x_amount") || v.containsKey("x_discount") || v.containsKey("x_vat"))
                    r.put("x_total", round(Math.max(0, Json.dbl(r.get("x_amount")) - Json.dbl(r.get("x_discount"))) + Json.dbl(r.get("x_vat"))));
                if (statusChanged && status.equals("paid")) paid(r, u);
                if (!Db.empty(v.get("x_send"))) { sendInvoice(r, Json.str(v.get("x_send"))); r.put("x_send", false); }
                break;
            case "x_talvelor_tablet_order":
                if (statusChanged && status.equals("delivered")) r.put("x_delivered_at", Db.now());
                if (v.containsKey("x_cancel_req") && !Json.truthy(r.get("x_cancel_req"))) r.put("x_cancel_reason", false);
                break;
            case "x_talvelor_ticket":
                if (old != null && !Db.empty(v.get("x_reply")) && !v.get("x_reply").equals(old.get("x_reply"))) {
                    r.put("x_unread_shop", true); r.put("x_last_at", Db.now());
                }
                break;
            default:
        }
    }

    private void ring(Map<String, Object> order) {
        order.put("x_rings", (long) Json.num(order.get("x_rings")) + 1);
        order.put("x_ring_at", Db.now());
    }

    /** A paid invoice activates its shop, pays its tablet order and earns the rep a commission. */
    private void paid(Map<String, Object> inv, User u) {
        if (Db.empty(inv.get("x_paid_date"))) inv.put("x_paid_date", Db.today(0));
        Map<String, Object> acc = db.get("x_talvelor_account", Json.num(inv.get("x_account_id")));
        boolean tablet = false;
        for (Map<String, Object> o : db.table("x_talvelor_tablet_order").values())
            if (inv.get("id").equals(o.get("x_invoice_id"))) {
                tablet = true;
                if ("new".equals(o.get("x_status"))) o.put("x_status", "paid");
            }
        if (acc == null || tablet) return;
        String until = Db.empty(inv.get("x_period_to")) ? Db.today(30) : Json.str(inv.get("x_period_to"));
        if (Json.str(acc.get("x_paid_until")).compareTo(until) < 0) acc.put("x_paid_until", until);
        acc.put("x_status", "active");
        acc.put("x_mode", "paid");
        if (acc.get("x_sales_id") != null) {
            boolean first = db.table("x_jaras_commission").values().stream().noneMatch(c -> acc.get("id").equals(c.get("x_shop_id")));
            double total = Json.dbl(inv.get("x_total"));
            db.insert("x_jaras_commission", map("x_name", accountTitle(acc.get("id")), "x_sales_id", acc.get("x_sales_id"),
                "x_shop_id", acc.get("id"), "x_kind", first ? "first" : "renewal", "x_base", total,
                "x_amount", round(total * (first ? 0.2 : 0.1)), "x_status", "owed", "x_date", Db.today(0)), u.uid);
        }
    }

    /** Links or creates the res.users login for an email; returns its id. */
    private int userFor(String email, String name, String group) {
        String login = email.trim().toLowerCase();
        for (Map<String, Object> x : db.table("res.users").values())
            if (login.equals(Json.str(x.get("login")).toLowerCase())) return (Integer) x.get("id");
        List<Object> groups = new ArrayList<>();
        if (group != null) groups.add(group);
        if (ADMIN_GROUP.equals(group)) groups.add(MANAGER_GROUP);
        return db.insert("res.users", map("login", login, "name", name.isEmpty() ? login : name,
            "password", token(12), "x_groups", groups), 0);
    }

    private void syncUser(String model, Map<String, Object> r) {
        Map<String, Object> user = db.get("res.users", Json.num(r.get("x_user_id")));
        if (user == null) return;
        if (model.equals("x_talvelor_account") && !"sales".equals(r.get("x_role")) && !"admin".equals(r.get("x_role"))) return;
        if (model.equals("x_talvelor_member") && db.table("x_talvelor_account").values().stream()
            .anyMatch(a -> user.get("id").equals(a.get("x_user_id")))) return; // never lock out an owner
        user.put("active", !"disabled".equals(r.get("x_status")) && !Boolean.FALSE.equals(r.get("active")));
    }

    /** x_pw_send / x_reset: a channel sends a set-password link, anything else is the new password. */
    private void sendPassword(Map<String, Object> r, String value) {
        Map<String, Object> user = db.get("res.users", Json.num(r.get("x_user_id")));
        if (user == null) return;
        boolean link = Set.of("link", "email", "whatsapp", "wa", "both").contains(value);
        if (!link) user.put("password", value);
        String text = link ? "Set your password: " + base.get() + "/web/reset_password?login=" + user.get("login")
            : "Your password: " + value;
        String via = link && !value.equals("link") ? value : Json.str(r.get("x_notify"));
        deliver(via, Json.str(user.get("login")), r.get("x_account_id") != null ? r.get("x_account_id") : r.get("id"), "password", text);
    }

    private void sendInvoice(Map<String, Object> inv, String target) {
        Map<String, Object> acc = db.get("x_talvelor_account", Json.num(inv.get("x_account_id")));
        boolean paid = "paid".equals(inv.get("x_status"));
        String text = (paid ? "Receipt " : "Invoice ") + inv.get("x_name") + ": " + inv.get("x_total") + " SAR"
            + (paid ? "" : " - pay: " + Json.str(inv.get("x_pay_url")));
        deliver(target, acc == null ? "" : Json.str(acc.get("x_email")), inv.get("x_account_id"), paid ? "receipt" : "bill_new", text);
    }

    private void deliver(String via, String email, Object accountId, String kind, String text) {
        String v = via.toLowerCase();
        boolean wa = v.contains("wa") || v.contains("whats") || v.equals("both");
        if (!wa || v.equals("both") || v.contains("email")) mail(email, kind, text);
        if (wa) db.insert("x_talvelor_wa", map("x_account_id", accountId, "x_kind", kind, "x_template", "talvelor_" + kind,
            "x_status", "sent", "x_text", text), 0);
    }

    void mail(String to, String subject, String body) {
        db.insert("mail.mail", map("email_to", to, "subject", subject, "body_html", body, "state", "sent"), 0);
    }

    void notice(Object accountId, String kind, String title, String body, String link) {
        db.insert("x_talvelor_notice", map("x_account_id", accountId, "x_audience", accountId == null ? "admin" : "shop",
            "x_title", title, "x_body", body, "x_kind", kind, "x_link", link), 0);
    }

    // ---- offers ----
    Map<String, Object> pricing() {
        return db.table("x_talvelor_pricing").values().stream().findFirst().orElse(new HashMap<>());
    }

    Map<String, Object> offerByCode(String code) {
        for (Map<String, Object> o : db.table("x_talvelor_offer").values())
            if (!code.isBlank() && code.trim().equalsIgnoreCase(Json.str(o.get("x_code")))) return o;
        return null;
    }

    /** "ok" or why not: inactive, not-started, expired, used-up (and, for an account, plan, billing, already). */
    String check(Map<String, Object> o, Map<String, Object> acc) {
        if (o == null) return "not-found";
        if (!Json.truthy(o.get("x_active"))) return "inactive";
        String today = Db.today(0);
        if (!Db.empty(o.get("x_start")) && Json.str(o.get("x_start")).compareTo(today) > 0) return "not-started";
        if (!Db.empty(o.get("x_end")) && Json.str(o.get("x_end")).compareTo(today) < 0) return "expired";
        if (Json.num(o.get("x_max_uses")) > 0 && Json.num(o.get("x_used")) >= Json.num(o.get("x_max_uses"))) return "used-up";
        if (acc == null) return "ok";
        String plan = Json.str(o.get("x_plan")), billing = Json.str(o.get("x_billing"));
        if (!plan.isEmpty() && !plan.equals("any") && !plan.equals(Json.str(acc.get("x_plan")))) return "plan";
        if (!billing.isEmpty() && !billing.equals("any") && !billing.equals(Json.str(acc.get("x_billing")))) return "billing";
        if (Json.list(acc.get("x_offer_ids")).stream().anyMatch(x -> Json.num(x) == (Integer) o.get("id"))) return "already";
        return "ok";
    }

    String applyOffer(Map<String, Object> o, Map<String, Object> acc) {
        String why = check(o, acc);
        if (!why.equals("ok")) return why;
        List<Object> used = new ArrayList<>(Json.list(acc.get("x_offer_ids")));
        used.add(o.get("id"));
        acc.put("x_offer_ids", used);
        acc.put("x_offer_id", o.get("id"));
        String name = Json.str(o.get("x_name")), desc = Json.str(o.get("x_desc"));
        acc.put("x_offer_note", name + "||" + name + (desc.isEmpty() ? "" : " - " + desc));
        if (Json.dbl(o.get("x_new_price")) > 0) acc.put("x_locked_price", o.get("x_new_price"));
        o.put("x_used", (long) Json.num(o.get("x_used")) + 1);
        return "ok";
    }

    /** The offer keys /talvelor/pricing and /talvelor/promo send. */
    static Map<String, Object> publicOffer(Map<String, Object> o) {
        return map("id", o.get("id"), "name", Json.str(o.get("x_name")), "desc", Json.str(o.get("x_desc")),
            "code", Json.str(o.get("x_code")), "plan", Json.str(o.get("x_plan")), "billing", Json.str(o.get("x_billing")),
            "free_months", Json.num(o.get("x_free_months")), "disc_pct", Json.dbl(o.get("x_disc_pct")),
            "disc_amount", Json.dbl(o.get("x_disc_amount")), "disc_months", Json.num(o.get("x_disc_months")),
            "tablets", Json.num(o.get("x_tablets")), "tablet_disc_pct", Json.dbl(o.get("x_tablet_disc_pct")),
            "new_price", Json.dbl(o.get("x_new_price")));
    }

    // ---- x_talvelor_request ----
    private boolean boss(User u) {
        if (u.admin) return true;
        Map<String, Object> main = u.main == null ? null : db.get("x_talvelor_account", u.main);
        if (main == null) return false;
        if (Integer.valueOf(u.uid).equals(main.get("x_user_id"))) return true;
        return db.table("x_talvelor_member").values().stream().anyMatch(m -> Integer.valueOf(u.uid).equals(m.get("x_user_id"))
            && u.main.equals(m.get("x_account_id")) && "manager".equals(m.get("x_role")));
    }

    String request(String kind, Map<String, Object> d, User u) {
        if (kind.equals("notices_seen")) { db.get("res.users", u.uid).put("x_notices_seen", Db.now()); return "ok"; }
        Map<String, Object> main = u.main == null ? null : db.get("x_talvelor_account", u.main);
        if (main == null) return "no-account";
        switch (kind) {
            case "promo":
                if (!boss(u)) return "not-allowed";
                return applyOffer(offerByCode(Json.str(d.get("code"))), main);
            case "start_trial":
                if (Json.truthy(main.get("x_trial_used"))) return "trial-used";
                db.update("x_talvelor_account", u.main, map("x_status", "trial", "x_mode", "trial", "x_trial_used", true,
                    "x_trial_end", Db.today(Math.max(1, Json.num(pricing().get("x_trial_days"))))), u.uid);
                return "ok";
            case "resend_link":
                if (Db.empty(main.get("x_email"))) return "no-email";
                mail(Json.str(main.get("x_email")), "Confirm your account", "Open " + base.get() + "/web/login to finish.");
                return "ok";
            case "tablet_cancel": {
                Map<String, Object> o = db.get("x_talvelor_tablet_order", Json.num(d.get("order")));
                if (o == null || !u.admin && !u.accounts.contains(o.get("x_account_id"))) return "not_found";
                if (Json.truthy(d.get("undo"))) { o.put("x_cancel_req", false); o.put("x_cancel_reason", false); return "ok"; }
                if (!List.of("new", "paid", "preparing").contains(Json.str(o.get("x_status")))) return "closed";
                db.update("x_talvelor_tablet_order", (Integer) o.get("id"), map("x_cancel_req", true,
                    "x_cancel_reason", Json.str(d.get("reason")), "x_cancel_at", Db.now()), u.uid);
                return "ok";
            }
            case "update_me": {
                if (!boss(u)) return "not-allowed";
                int target = u.accounts.contains(Json.num(d.get("id"))) ? Json.num(d.get("id")) : u.main;
                Map<String, Object> vals = map("x_address", Json.str(d.get("address")), "x_city", Json.str(d.get("city")));
                if (!Json.str(d.get("shop")).isBlank()) vals.put("x_shop", Json.str(d.get("shop")).trim());
                db.update("x_talvelor_account", target, vals, u.uid);
                return "ok";
            }
            case "add_branch": {
                if (!boss(u)) return "not-allowed";
                String name = Json.str(d.get("name")).trim();
                if (name.isEmpty()) return "name";
                Map<String, Object> b = new LinkedHashMap<>();
                for (String f : List.of("x_name", "x_email", "x_phone", "x_plan", "x_billing", "x_mode", "x_status", "x_lang",
                    "x_tablets", "x_user_id", "x_trial_end", "x_trial_used", "x_paid_until", "x_test", "x_notify", "x_sales_id"))
                    if (main.get(f) != null) b.put(f, main.get(f));
                b.putAll(map("x_parent_id", u.main, "x_shop", name, "x_role", "client", "x_plan", "multi",
                    "x_city", Json.str(d.get("city")), "x_address", Json.str(d.get("address")), "x_source", "app"));
                int id = db.insert("x_talvelor_account", b, u.uid);
                long count = db.table("x_talvelor_account").values().stream().filter(a -> u.main.equals(a.get("x_parent_id"))
                    && !Boolean.FALSE.equals(a.get("active"))).count() + 1;
                db.update("x_talvelor_account", u.main, map("x_plan", "multi", "x_branches", count), u.uid);
                return "ok:" + id;
            }
            case "branch_edit": {
                if (!boss(u)) return "not-allowed";
                Map<String, Object> b = db.get("x_talvelor_account", Json.num(d.get("id")));
                if (b == null || !(u.main.equals(b.get("id")) || u.main.equals(b.get("x_parent_id")))) return "not_found";
                String name = Json.str(d.get("name")).trim();
                if (name.isEmpty()) return "name";
                db.update("x_talvelor_account", (Integer) b.get("id"), map("x_shop", name,
                    "x_city", Json.str(d.get("city")), "x_address", Json.str(d.get("address"))), u.uid);
                return "ok";
            }
            case "branch_settings":
                if (!boss(u)) return "not-allowed";
                db.update("x_talvelor_account", u.main, map("x_brand_shared", Json.truthy(d.get("shared")),
                    "x_branch_brand_edit", Json.truthy(d.get("edit"))), u.uid);
                return "ok";
            default: return "unknown";
        }
    }

    // ---- x_jaras_code_req ----
    String codeRequest(String kind, String code, Object accountId, User u) {
        switch (kind) {
            case "gen": {
                if (u.salesId == null) return "not_sales";
                if (!code.matches("[A-Za-z0-9]{3,12}")) return "bad";
                for (Map<String, Object> a : db.table("x_talvelor_account").values())
                    if (!a.get("id").equals(u.salesId) && code.equalsIgnoreCase(Json.str(a.get("x_sales_code")))) return "taken";
                db.update("x_talvelor_account", u.salesId, map("x_sales_code", code.toUpperCase()), u.uid);
                return "ok";
            }
            case "apply": {
                Map<String, Object> rep = null;
                for (Map<String, Object> a : db.table("x_talvelor_account").values())
                    if ("sales".equals(a.get("x_role")) && !code.isBlank() && code.trim().equalsIgnoreCase(Json.str(a.get("x_sales_code")))) rep = a;
                Map<String, Object> acc = db.get("x_talvelor_account", Json.num(accountId));
                if (rep == null || acc == null || !u.admin && !u.accounts.contains(acc.get("id"))) return "not_found";
                if (acc.get("x_parent_id") != null) acc = db.get("x_talvelor_account", (Integer) acc.get("x_parent_id"));
                Object head = acc.get("id");
                boolean paidOnce = !Db.empty(acc.get("x_paid_until")) || db.table("x_talvelor_invoice").values().stream()
                    .anyMatch(i -> head.equals(i.get("x_account_id")) && "paid".equals(i.get("x_status")));
                if (paidOnce) return "locked";
                db.update("x_talvelor_account", (Integer) head, map("x_sales_id", rep.get("id"), "x_ref_code", Json.str(rep.get("x_sales_code"))), u.uid);
                return "ok";
            }
            case "claim": case "release": {
                Map<String, Object> p = db.get("x_talvelor_proposal", Json.num(code));
                if (p == null) return "not_found";
                if (kind.equals("release")) {
                    if (!u.admin && (u.salesId == null || !u.salesId.equals(p.get("x_sales_id")))) return "not_yours";
                    db.update("x_talvelor_proposal", (Integer) p.get("id"), map("x_sales_id", null, "x_claimed_at", false), u.uid);
                    return "ok";
                }
                if (u.salesId == null) return "not_sales";
                if (p.get("x_sales_id") != null && !u.salesId.equals(p.get("x_sales_id"))) return "taken";
                db.update("x_talvelor_proposal", (Integer) p.get("id"), map("x_sales_id", u.salesId, "x_claimed_at", Db.now()), u.uid);
                return "ok";
            }
            case "places_add": {
                Map<String, Object> d = Json.map(parse(code));
                String city = Json.str(d.get("city")).trim(), status = Json.str(d.get("status"));
                Integer rep = Json.truthy(d.get("mine")) ? u.salesId : Json.num(d.get("sales_id")) > 0 ? (Integer) Json.num(d.get("sales_id")) : null;
                int added = 0, there = 0;
                for (Object n : Json.list(d.get("names"))) {
                    String name = Json.str(n).trim();
                    if (name.isEmpty()) continue;
                    boolean exists = db.table("x_talvelor_proposal").values().stream().anyMatch(p ->
                        name.equalsIgnoreCase(Json.str(p.get("x_name")).trim()) && (city.isEmpty() || city.equalsIgnoreCase(Json.str(p.get("x_city")))));
                    if (exists) { there++; continue; }
                    db.insert("x_talvelor_proposal", map("x_name", name, "x_area", Json.str(d.get("area")), "x_city", city,
                        "x_status", status.isEmpty() ? "todo" : status, "x_sales_id", rep,
                        "x_claimed_at", rep == null ? false : Db.now()), u.uid);
                    added++;
                }
                return "ok:" + added + ":" + there;
            }
            default: return "unknown";
        }
    }

    // ---- website forms ----
    /** Sign-up: the trial shop account plus its login, with the password from the form. */
    Map<String, Object> signup(Map<String, String> f) {
        String email = f.getOrDefault("x_email", "").trim().toLowerCase();
        String pw = f.getOrDefault("password", f.getOrDefault("x_password", ""));
        if (!email.contains("@") || f.getOrDefault("x_shop", "").isBlank() || pw.length() < 8)
            return map("error_fields", map("x_email", !email.contains("@"), "x_shop", f.getOrDefault("x_shop", "").isBlank(), "password", pw.length() < 8));
        for (Map<String, Object> x : db.table("res.users").values())
            if (email.equals(Json.str(x.get("login")).toLowerCase())) return map("error", "email-taken");
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : f.entrySet())
            if (e.getKey().startsWith("x_") && !e.getKey().equals("x_password") && !e.getKey().equals("x_promo")) v.put(e.getKey(), e.getValue());
        for (String k : List.of("x_branches", "x_pay_parts")) if (v.containsKey(k)) v.put(k, (long) Json.num(v.get(k)));
        for (String k : List.of("x_lat", "x_lng")) if (v.containsKey(k)) v.put(k, Json.dbl(v.get(k)));
        int trial = Math.max(1, Json.num(pricing().get("x_trial_days")));
        v.putAll(map("x_email", email, "x_role", "client", "x_status", "trial", "x_mode", "trial", "x_trial_used", true,
            "x_trial_end", Db.today(trial)));
        v.putIfAbsent("x_plan", "single"); v.putIfAbsent("x_billing", "monthly"); v.putIfAbsent("x_source", "app");
        v.putIfAbsent("x_name", email);
        int uid = userFor(email, Json.str(v.get("x_name")), MANAGER_GROUP);
        db.get("res.users", uid).put("password", pw);
        v.put("x_user_id", uid);
        String ref = f.getOrDefault("x_ref_code", "");
        for (Map<String, Object> a : db.table("x_talvelor_account").values())
            if ("sales".equals(a.get("x_role")) && !ref.isBlank() && ref.equalsIgnoreCase(Json.str(a.get("x_sales_code")))) v.put("x_sales_id", a.get("id"));
        int id = db.insert("x_talvelor_account", v, uid);
        Map<String, Object> acc = db.get("x_talvelor_account", id);
        if (!f.getOrDefault("x_promo", "").isBlank()) acc.put("x_promo_result", applyOffer(offerByCode(f.get("x_promo")), acc));
        db.insert("x_talvelor_profile", map("x_account_id", id, "x_display_en", Json.str(v.get("x_shop")),
            "x_name_mode", "both", "x_show_mode", "logo_name"), uid);
        db.insert("x_talvelor_member", map("x_account_id", id, "x_user_id", uid, "x_name", Json.str(v.get("x_name")),
            "x_email", email, "x_role", "manager", "x_status", "active"), uid);
        mail(email, "Welcome", "Your trial has started.");
        notice(null, "shop", "New shop||New shop", Json.str(v.get("x_shop")), "shops");
        return map("id", id);
    }

    /** WhatsApp password link for a mobile with exactly one business. */
    Map<String, Object> pwRequest(Map<String, String> f, List<String[]> logins) {
        String mobile = f.getOrDefault("x_name", "");
        String result = logins.size() == 1 ? "sent" : logins.isEmpty() ? "not_found" : "several";
        if (logins.size() == 1) {
            Map<String, Object> user = null;
            for (Map<String, Object> x : db.table("res.users").values()) if (logins.get(0)[0].equals(x.get("login"))) user = x;
            Object acc = null;
            for (Map<String, Object> a : db.table("x_talvelor_account").values())
                if (user != null && user.get("id").equals(a.get("x_user_id")) && a.get("x_parent_id") == null) acc = a.get("id");
            deliver("whatsapp", logins.get(0)[0], acc, "password", "Set your password: " + base.get() + "/web/reset_password?login=" + logins.get(0)[0]);
        }
        return map("id", db.insert("x_talvelor_pw_req", map("x_name", mobile, "x_result", result), 0));
    }

    // ---- helpers ----
    String accountTitle(Object id) {
        Map<String, Object> a = db.get("x_talvelor_account", Json.num(id));
        if (a == null) return "";
        String s = Json.str(a.get("x_shop"));
        return s.isEmpty() ? Json.str(a.get("x_name")) : s;
    }

    private static boolean nfc(Map<String, Object> r) { return "nfc".equals(r.get("x_kind")); }

    static Object parse(Object s) {
        try { return Db.empty(s) ? null : Json.parse(Json.str(s)); } catch (RuntimeException e) { return null; }
    }

    static String token(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RNG.nextInt(chars.length())));
        return b.toString();
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
