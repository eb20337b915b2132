// Stand-in for the shop's server, for tests and local runs: who may see what, and the server-side
// rules the app waits on (request results, code requests, offers, payments, rings, messages).
package stub;

import static stub.Json.*;

import java.security.SecureRandom;
import java.util.*;
import java.util.function.Supplier;

final class Rules {
  static final String ADMIN_GROUP = "talvelor.group_admin", MANAGER_GROUP = "talvelor.group_manager", SALES_GROUP = "talvelor.group_sales";
  static final String USERS = "res.users", ACC = "x_talvelor_account", MEMBER = "x_talvelor_member", INV = "x_talvelor_invoice",
    TAB = "x_talvelor_tablet_order", PLACE = "x_talvelor_proposal", OFFER = "x_talvelor_offer";
  private static final SecureRandom RNG = new SecureRandom();
  private static final Map<String, Map<String, Object>> DEFAULTS = Map.of("x_talvelor_order", kv("x_status", "preparing", "x_rings", 0L),
    "x_talvelor_ticket", kv("x_status", "open"), INV, kv("x_status", "due"), TAB, kv("x_status", "new", "x_source", "app"),
    MEMBER, kv("x_status", "active"), ACC, kv("x_role", "client"));

  private final Db db;
  private final Supplier<String> base;

  Rules(Db db, Supplier<String> base) { this.db = db; this.base = base; }

  /** How many of the next sales-code requests answer "taken" (ShopServer.takeNextCodes). */
  int takenCodes;

  /** The signed-in login as the rules see it: its shops (owned or as staff), head office, sales account. */
  static final class User {
    int uid; String login = "", name = ""; boolean admin;
    final Set<Object> accounts = new LinkedHashSet<>();
    Integer main, salesId;
  }

  User user(int uid) {
    User u = new User();
    Map<String, Object> rec = db.get(USERS, uid);
    u.uid = uid;
    if (rec == null) return u;
    u.login = str(rec.get("login"));
    u.name = str(rec.get("name"));
    u.admin = hasGroup(uid, ADMIN_GROUP);
    for (Map<String, Object> a : db.table(ACC).values())
      if (is(a.get("x_user_id"), uid)) {
        u.accounts.add(a.get("id"));
        if ("sales".equals(a.get("x_role")) && u.salesId == null) u.salesId = num(a.get("id"));
      }
    Set<Object> managed = new HashSet<>();
    for (Map<String, Object> m : db.table(MEMBER).values())
      if (is(m.get("x_user_id"), uid) && m.get("x_account_id") != null && !"disabled".equals(m.get("x_status"))) {
        u.accounts.add(m.get("x_account_id"));
        if ("manager".equals(m.get("x_role"))) managed.add(m.get("x_account_id"));
      }
    for (Map<String, Object> a : db.table(ACC).values()) // a head-office manager sees the branches too
      if (managed.contains(a.get("x_parent_id"))) u.accounts.add(a.get("id"));
    for (Object id : u.accounts) {
      Map<String, Object> a = db.get(ACC, id);
      if (a == null || !List.of("", "client").contains(str(a.get("x_role")))) continue;
      u.main = num(a.get("x_parent_id") == null ? id : a.get("x_parent_id"));
      if (a.get("x_parent_id") == null) break;
    }
    if (u.salesId != null) // sales reps may run the demo shop's cashier
      db.table(ACC).values().stream().filter(a -> "demo".equals(a.get("x_source"))).forEach(a -> u.accounts.add(a.get("id")));
    return u;
  }

  boolean hasGroup(int uid, String group) {
    Map<String, Object> rec = db.get(USERS, uid);
    // Group membership is read from a plain list of XML-id strings on the user record, whereas
    // Odoo keeps it in a many2many to res.groups, adds implied groups and checks it with
    // has_group.
    return rec != null && arr(rec.get("x_groups")).contains(group);
  }

  /** Record rules: admins see everything, others what belongs to their shops or to themselves. */
  boolean visible(String model, Map<String, Object> r, User u) {
    if (u.admin || r == null) return r != null;
    switch (model) {
      case ACC: return u.accounts.contains(r.get("id")) || u.salesId != null
        && (is(r.get("x_sales_id"), u.salesId) || List.of("sales", "admin").contains(str(r.get("x_role"))));
      case MEMBER: case INV: case TAB: case "x_talvelor_order": case "x_talvelor_ticket":
        return u.accounts.contains(r.get("x_account_id"));
      case "x_talvelor_review": return u.accounts.contains(r.get("x_account_id")) || is(r.get("create_uid"), u.uid);
      case "x_talvelor_chat": return visible("x_talvelor_ticket", db.get("x_talvelor_ticket", r.get("x_ticket_id")), u);
      case "x_talvelor_tablet_drop": return visible(TAB, db.get(TAB, r.get("x_order_id")), u);
      case "x_talvelor_request": case "x_jaras_code_req": return is(r.get("create_uid"), u.uid);
      case "x_jaras_commission": return u.salesId != null && is(r.get("x_sales_id"), u.salesId);
      case PLACE: return u.salesId != null;
      case "x_talvelor_profile": case "x_talvelor_pricing": case OFFER: return true;
      case USERS: return is(r.get("id"), u.uid);
      default: return false;
    }
  }

  // ---- create / write ----
  int create(String model, Map<String, Object> in, User u) {
    Map<String, Object> v = Db.normalize(alias(model, new LinkedHashMap<>(in)));
    DEFAULTS.getOrDefault(model, Map.of()).forEach(v::putIfAbsent);
    if (List.of("x_talvelor_ticket", "x_talvelor_chat", "x_talvelor_review").contains(model)) {
      v.putIfAbsent("x_author", u.name);
      if (!model.equals("x_talvelor_chat")) v.putIfAbsent("x_account_id", u.main);
    }
    switch (model) {
      case "x_talvelor_order":
        if (Db.empty(v.get("x_token"))) v.put("x_token", token(18));
        break;
      case "x_talvelor_ticket":
        v.putAll(kv("x_author_email", u.login, "x_last_at", Db.now(), "x_by_talvelor", u.admin, u.admin ? "x_unread_shop" : "x_unread_talvelor", true));
        break;
      case "x_talvelor_chat": // a message bumps its chat and marks it unread for the other side
        v.put("x_from_talvelor", u.admin);
        if (db.get("x_talvelor_ticket", v.get("x_ticket_id")) != null) db.update("x_talvelor_ticket", num(v.get("x_ticket_id")),
          kv("x_last_at", Db.now(), u.admin ? "x_unread_shop" : "x_unread_talvelor", true), u.uid);
        break;
      case INV:
        v.putIfAbsent("x_date", Db.today(0));
        break;
      case TAB: {
        boolean nfc = "nfc".equals(v.get("x_kind"));
        v.put("x_kind", nfc ? "nfc" : "tablet");
        if (v.get("x_unit") == null) v.put("x_unit", nfc ? 0.0 : dbl(pricing().get("x_tablet")));
        v.put("x_qty", (long) Math.max(1, num(v.get("x_qty"))));
        v.put("x_total", round(num(v.get("x_qty")) * dbl(v.get("x_unit"))));
        if (dbl(v.get("x_total")) > 0 && v.get("x_invoice_id") == null) v.put("x_invoice_id", create(INV, kv("x_account_id",
          v.get("x_account_id"), "x_description", (nfc ? "NFC stands x" : "Tablets x") + v.get("x_qty"), "x_amount", v.get("x_total")), u));
        break;
      }
      case MEMBER: case ACC: {
        String role = str(v.get("x_role"));
        if (v.get("x_user_id") == null && !Db.empty(v.get("x_email")))
          v.put("x_user_id", userFor(str(v.get("x_email")), str(v.get("x_name")), model.equals(MEMBER) ? null
            : role.equals("admin") ? ADMIN_GROUP : role.equals("sales") ? SALES_GROUP : MANAGER_GROUP));
        break;
      }
      default:
    }
    int id = db.insert(model, v, u.uid);
    Map<String, Object> r = db.get(model, id);
    if (model.equals("x_talvelor_request")) r.put("x_result", request(str(r.get("x_kind")), obj(parse(r.get("x_data"))), u));
    if (model.equals("x_jaras_code_req")) r.put("x_result", codeRequest(str(r.get("x_kind")), str(r.get("x_code")), r.get("x_account_id"), u));
    if (model.equals(INV)) {
      if (Db.empty(r.get("x_name"))) r.put("x_name", String.format("INV-%04d", id));
      if (Db.empty(r.get("x_pay_url"))) r.put("x_pay_url", base.get() + "/talvelor/pay/" + id);
    }
    if (model.equals(TAB)) {
      r.put("x_name", String.format("TAB-%04d", id));
      db.insert("x_talvelor_tablet_drop", kv("x_order_id", id, "x_qty", r.get("x_qty"), "x_name", title(r.get("x_account_id")), "x_confirmed", false), u.uid);
    }
    if (model.equals(MEMBER) && r.get("x_user_id") != null) send("email", r, "invite", "You are invited. " + resetLink(r.get("x_email")));
    after(model, r, v, null);
    return id;
  }

  void write(String model, int id, Map<String, Object> in, User u) {
    Map<String, Object> v = alias(model, new LinkedHashMap<>(in)), old = new LinkedHashMap<>(db.get(model, id));
    db.update(model, id, v, u.uid);
    after(model, db.get(model, id), v, old);
  }

  /** The app uses two names for a few tablet-order fields. */
  private static Map<String, Object> alias(String model, Map<String, Object> v) {
    if (!model.equals(TAB)) return v;
    if (v.containsKey("x_cancel_pending")) v.put("x_cancel_req", v.remove("x_cancel_pending"));
    if (v.containsKey("x_note")) v.put("x_notes", v.remove("x_note"));
    if (v.containsKey("x_nfc")) v.put("x_kind", truthy(v.remove("x_nfc")) ? "nfc" : "tablet");
    return v;
  }

  /** Rules set off by the fields a create or write set (old is null on create). */
  private void after(String model, Map<String, Object> r, Map<String, Object> v, Map<String, Object> old) {
    String status = str(r.get("x_status"));
    boolean newStatus = v.containsKey("x_status") && (old == null || !status.equals(str(old.get("x_status"))));
    switch (model) {
      case ACC: case MEMBER:
        if (!Db.empty(v.get("x_give_offer"))) {
          r.put("x_promo_result", applyOffer(db.get(OFFER, v.get("x_give_offer")), r));
          r.put("x_give_offer", false);
        }
        if (!Db.empty(v.get("x_pw_send")) || truthy(v.get("x_reset"))) {
          sendPassword(r, Db.empty(v.get("x_pw_send")) ? "link" : str(v.get("x_pw_send")));
          r.put("x_pw_send", false);
          r.put("x_reset", false);
        }
        break;
      case "x_talvelor_order":
        if (newStatus && status.equals("ready")) r.put("x_ready_at", Db.now());
        if (newStatus && status.equals("done")) r.put("x_done_at", Db.now());
        if (old != null && (newStatus && status.equals("ready") || v.containsKey("x_ring_at")
          || truthy(v.get("x_auto_ring")) && !truthy(old.get("x_auto_ring")))) { // the server rings the customer
          r.put("x_rings", (long) num(r.get("x_rings")) + 1);
          r.put("x_ring_at", Db.now());
        }
        break;
      case INV:
        if (v.containsKey("x_amount") || v.containsKey("x_discount") || v.containsKey("x_vat"))
          r.put("x_total", round(Math.max(0, dbl(r.get("x_amount")) - dbl(r.get("x_discount"))) + dbl(r.get("x_vat"))));
        if (newStatus && status.equals("paid")) paid(r);
        if (!Db.empty(v.get("x_send"))) {
          boolean done = "paid".equals(status);
          send(str(v.get("x_send")), db.get(ACC, r.get("x_account_id")), done ? "receipt" : "bill_new", (done ? "Receipt " : "Invoice ")
            + r.get("x_name") + ": " + str(r.get("x_total")) + " SAR" + (done ? "" : ", pay at " + r.get("x_pay_url")));
          r.put("x_send", false);
        }
        break;
      case TAB:
        if (newStatus && status.equals("delivered")) r.put("x_delivered_at", Db.now());
        if (v.containsKey("x_cancel_req") && !truthy(r.get("x_cancel_req"))) r.put("x_cancel_reason", false);
        break;
      default:
    }
  }

  /** A paid invoice pays its tablet order, or else activates its shop until the period's end. */
  private void paid(Map<String, Object> inv) {
    if (Db.empty(inv.get("x_paid_date"))) inv.put("x_paid_date", Db.today(0));
    boolean tablet = false;
    for (Map<String, Object> o : db.table(TAB).values())
      if (is(o.get("x_invoice_id"), inv.get("id"))) {
        tablet = true;
        if ("new".equals(o.get("x_status"))) o.put("x_status", "paid");
      }
    Map<String, Object> acc = db.get(ACC, inv.get("x_account_id"));
    if (acc == null || tablet) return;
    String until = Db.empty(inv.get("x_period_to")) ? Db.today(30) : str(inv.get("x_period_to"));
    if (str(acc.get("x_paid_until")).compareTo(until) < 0) acc.put("x_paid_until", until);
    acc.putAll(kv("x_status", "active", "x_mode", "paid"));
    toBranches(acc);
  }

  /** A head office's branches follow its subscription, so that its trial, payment and expiry open or pause them too. */
  private void toBranches(Map<String, Object> head) {
    for (Map<String, Object> b : db.table(ACC).values())
      if (is(b.get("x_parent_id"), head.get("id")))
        for (String f : List.of("x_status", "x_mode", "x_trial_used", "x_trial_end", "x_paid_until"))
          if (head.containsKey(f)) b.put(f, head.get(f));
  }

  /** A trial past its end, or an active shop past its paid-until date, is paused (the demo shop has no paid-until). */
  void expire() {
    String today = Db.today(0);
    for (Map<String, Object> a : db.table(ACC).values()) {
      String end = str(a.get("trial".equals(a.get("x_status")) ? "x_trial_end" : "active".equals(a.get("x_status")) ? "x_paid_until" : ""));
      if (!end.isEmpty() && end.compareTo(today) < 0) a.put("x_status", "paused");
    }
  }

  /** The res.users id for an email, made with a random password when new. */
  private int userFor(String email, String name, String group) {
    String login = email.trim().toLowerCase();
    for (Map<String, Object> x : db.table(USERS).values()) if (login.equalsIgnoreCase(str(x.get("login")))) return num(x.get("id"));
    List<Object> groups = group == null ? List.of() : group.equals(ADMIN_GROUP) ? List.of(group, MANAGER_GROUP) : List.of(group);
    // The new login's password is stored as plain text here, whereas Odoo stores only a hash of a
    // user's password.
    return db.insert(USERS, kv("login", login, "name", name.isEmpty() ? login : name, "password", token(12), "x_groups", groups), 0);
  }

  /** x_pw_send / x_reset: a channel name sends a set-password link, anything else is the new password. */
  private void sendPassword(Map<String, Object> r, String value) {
    Map<String, Object> user = db.get(USERS, r.get("x_user_id"));
    if (user == null) return;
    boolean link = List.of("link", "email", "whatsapp", "wa", "both").contains(value);
    // As at user creation, the new password replaces the stored one as plain text rather than as a
    // hash.
    if (!link) user.put("password", value);
    send(link && !value.equals("link") ? value : str(r.get("x_notify")), r, "password",
      link ? "Set your password: " + resetLink(user.get("login")) : "Your new password: " + value);
  }

  private String resetLink(Object login) { return base.get() + "/web/reset_password?login=" + str(login); }

  /** An email (mail.mail) and/or a WhatsApp message (x_talvelor_wa) to an account or member row. */
  void send(String via, Map<String, Object> to, String kind, String text) {
    if (to == null) return;
    boolean wa = via.contains("wa") || via.contains("whats") || via.equals("both");
    if (!wa || via.equals("both") || via.contains("email"))
      db.insert("mail.mail", kv("email_to", str(to.get("x_email")), "subject", kind, "body_html", text, "state", "sent"), 0);
    if (wa) db.insert("x_talvelor_wa", kv("x_account_id", to.containsKey("x_role") ? to.get("id") : to.get("x_account_id"),
      "x_kind", kind, "x_template", "talvelor_" + kind, "x_status", "sent", "x_text", text), 0);
  }

  // ---- offers ----
  Map<String, Object> pricing() { return db.table("x_talvelor_pricing").values().stream().findFirst().orElse(new HashMap<>()); }

  Map<String, Object> offerByCode(String code) {
    if (code.trim().matches("#\\d+")) return db.get(OFFER, num(code.trim().substring(1))); // an offer picked from the sign-up list
    return db.table(OFFER).values().stream().filter(o -> !code.isBlank() && code.trim().equalsIgnoreCase(str(o.get("x_code")))).findFirst().orElse(null);
  }

  /** "ok" or why not: not-found, inactive, not-started, expired, used-up; for an account also plan, billing, already. */
  String check(Map<String, Object> o, Map<String, Object> acc) {
    String today = Db.today(0);
    if (o == null) return "not-found";
    if (!truthy(o.get("x_active"))) return "inactive";
    if (!Db.empty(o.get("x_start")) && str(o.get("x_start")).compareTo(today) > 0) return "not-started";
    if (!Db.empty(o.get("x_end")) && str(o.get("x_end")).compareTo(today) < 0) return "expired";
    if (num(o.get("x_max_uses")) > 0 && num(o.get("x_used")) >= num(o.get("x_max_uses"))) return "used-up";
    if (acc == null) return "ok";
    for (String f : List.of("plan", "billing")) {
      String want = str(o.get("x_" + f));
      if (!want.isEmpty() && !want.equals("any") && !want.equals(str(acc.get("x_" + f)))) return f;
    }
    return arr(acc.get("x_offer_ids")).contains(o.get("id")) ? "already" : "ok";
  }

  String applyOffer(Map<String, Object> o, Map<String, Object> acc) {
    String why = check(o, acc);
    if (!why.equals("ok")) return why;
    List<Object> used = new ArrayList<>(arr(acc.get("x_offer_ids")));
    used.add(o.get("id"));
    String note = str(o.get("x_name")) + (Db.empty(o.get("x_desc")) ? "" : " - " + str(o.get("x_desc")));
    acc.putAll(kv("x_offer_ids", used, "x_offer_id", o.get("id"), "x_offer_note", note + "||" + note));
    if (dbl(o.get("x_new_price")) > 0) acc.put("x_locked_price", o.get("x_new_price"));
    o.put("x_used", (long) num(o.get("x_used")) + 1);
    return "ok";
  }

  /** An offer as /talvelor/pricing and /talvelor/promo send it. */
  static Map<String, Object> publicOffer(Map<String, Object> o) {
    Map<String, Object> m = kv("id", o.get("id"));
    for (String k : List.of("name", "desc", "code", "plan", "billing")) m.put(k, str(o.get("x_" + k)));
    for (String k : List.of("free_months", "disc_months", "tablets")) m.put(k, num(o.get("x_" + k)));
    for (String k : List.of("disc_pct", "disc_amount", "tablet_disc_pct", "new_price")) m.put(k, dbl(o.get("x_" + k)));
    return m;
  }

  // ---- x_talvelor_request: the result text the app reads back right after create ----
  private boolean boss(User u) {
    Map<String, Object> main = db.get(ACC, u.main);
    return u.admin || main != null && (is(main.get("x_user_id"), u.uid) || db.table(MEMBER).values().stream().anyMatch(m ->
      is(m.get("x_user_id"), u.uid) && is(m.get("x_account_id"), u.main) && "manager".equals(m.get("x_role"))));
  }

  String request(String kind, Map<String, Object> d, User u) {
    Map<String, Object> main = db.get(ACC, u.main);
    if (kind.equals("notices_seen")) { db.get(USERS, u.uid).put("x_notices_seen", Db.now()); return "ok"; }
    if (main == null) return "no-account";
    if (kind.equals("start_trial")) {
      if (truthy(main.get("x_trial_used"))) return "trial-used";
      main.putAll(kv("x_status", "trial", "x_mode", "trial", "x_trial_used", true, "x_trial_end", Db.today(Math.max(1, num(pricing().get("x_trial_days"))))));
      toBranches(main);
      return "ok";
    }
    if (kind.equals("resend_link")) {
      send("email", main, "confirm", "Finish setting up your account: " + base.get() + "/web/login");
      return Db.empty(main.get("x_email")) ? "no-email" : "ok";
    }
    if (kind.equals("tablet_cancel")) {
      Map<String, Object> o = db.get(TAB, d.get("order"));
      if (o == null || !visible(TAB, o, u)) return "not_found";
      if (truthy(d.get("undo"))) o.putAll(kv("x_cancel_req", false, "x_cancel_reason", false));
      else if (!List.of("new", "paid", "preparing").contains(str(o.get("x_status")))) return "closed";
      else o.putAll(kv("x_cancel_req", true, "x_cancel_reason", str(d.get("reason")), "x_cancel_at", Db.now()));
      return "ok";
    }
    if (!boss(u)) return "not-allowed"; // the rest is for the owner or a head-office manager
    String name = str(d.get("name")).trim();
    Map<String, Object> place = kv("x_city", str(d.get("city")), "x_address", str(d.get("address")));
    switch (kind) {
      case "promo": return applyOffer(offerByCode(str(d.get("code"))), main);
      case "tablet_months": { // pay a tablet order in monthly parts (0 = in full) while it is unpaid
        Map<String, Object> o = db.get(TAB, d.get("order"));
        if (o == null || !visible(TAB, o, u)) return "not_found";
        if (!"new".equals(o.get("x_status"))) return "locked";
        o.put("x_pay_months", (long) num(d.get("months")));
        return "ok";
      }
      case "update_me": // the store details (shop, address, city) or my details (name, email, phone, notify)
        place.keySet().removeIf(k -> !d.containsKey(k.substring(2)));
        for (String k : List.of("name", "email", "phone", "notify")) if (d.containsKey(k)) place.put("x_" + k, str(d.get(k)));
        if (!str(d.get("shop")).isBlank()) place.put("x_shop", str(d.get("shop")).trim());
        db.update(ACC, u.accounts.contains(num(d.get("id"))) ? num(d.get("id")) : u.main, place, u.uid);
        return "ok";
      case "add_branch": {
        if (name.isEmpty()) return "name";
        Map<String, Object> b = new LinkedHashMap<>(main);
        for (String f : List.of("id", "x_phone", "x_lat", "x_lng", "x_notes", "x_offer_ids", "x_branches", "create_date", "x_last_login")) b.remove(f);
        b.putAll(place);
        b.putAll(kv("x_parent_id", u.main, "x_shop", name, "x_plan", "multi", "x_source", "app"));
        int id = db.insert(ACC, b, u.uid);
        long n = db.table(ACC).values().stream().filter(a -> is(a.get("x_parent_id"), u.main) && !Boolean.FALSE.equals(a.get("active"))).count();
        db.update(ACC, u.main, kv("x_plan", "multi", "x_branches", n + 1), u.uid);
        return "ok:" + id;
      }
      case "branch_edit": {
        Map<String, Object> b = db.get(ACC, d.get("id"));
        if (b == null || !is(b.get("id"), u.main) && !is(b.get("x_parent_id"), u.main)) return "not_found";
        if (name.isEmpty()) return "name";
        place.put("x_shop", name);
        db.update(ACC, num(b.get("id")), place, u.uid);
        return "ok";
      }
      case "branch_settings":
        db.update(ACC, u.main, kv("x_brand_shared", truthy(d.get("shared")), "x_branch_brand_edit", truthy(d.get("edit"))), u.uid);
        return "ok";
      default: return "unknown";
    }
  }

  // ---- x_jaras_code_req: sales codes and the shared visit list ----
  String codeRequest(String kind, String code, Object accountId, User u) {
    Map<String, Object> place = db.get(PLACE, code.matches("\\d+") ? code : null);
    switch (kind) {
      case "gen":
        if (u.salesId == null) return "not_sales";
        if (!code.matches("[A-Za-z0-9]{3,12}")) return "bad";
        if (takenCodes > 0) { takenCodes--; return "taken"; }
        if (salesByCode(code) != null && !is(salesByCode(code).get("id"), u.salesId)) return "taken";
        db.update(ACC, u.salesId, kv("x_sales_code", code.toUpperCase()), u.uid);
        return "ok";
      case "apply": {
        Map<String, Object> rep = salesByCode(code), acc = db.get(ACC, accountId);
        if (rep == null || acc == null || !visible(ACC, acc, u)) return "not_found";
        Object head = acc.get("x_parent_id") == null ? acc.get("id") : acc.get("x_parent_id");
        if (!Db.empty(db.get(ACC, head).get("x_paid_until")) || db.table(INV).values().stream()
          .anyMatch(i -> is(i.get("x_account_id"), head) && "paid".equals(i.get("x_status")))) return "locked"; // after the first payment
        db.update(ACC, num(head), kv("x_sales_id", rep.get("id"), "x_ref_code", str(rep.get("x_sales_code"))), u.uid);
        return "ok";
      }
      case "claim":
        if (place == null) return "not_found";
        if (u.salesId == null) return "not_sales";
        if (place.get("x_sales_id") != null && !is(place.get("x_sales_id"), u.salesId)) return "taken";
        place.putAll(kv("x_sales_id", u.salesId, "x_claimed_at", Db.now()));
        return "ok";
      case "release":
        if (place == null) return "not_found";
        if (!u.admin && !is(place.get("x_sales_id"), u.salesId)) return "not_yours";
        place.putAll(kv("x_sales_id", null, "x_claimed_at", false));
        return "ok";
      case "places_add": {
        Map<String, Object> d = obj(parse(code));
        String city = str(d.get("city")).trim(), status = str(d.get("status"));
        Integer rep = truthy(d.get("mine")) ? u.salesId : num(d.get("sales_id")) > 0 ? (Integer) num(d.get("sales_id")) : null;
        int added = 0, there = 0;
        for (Object n : arr(d.get("names"))) {
          String name = str(n).trim();
          if (name.isEmpty()) continue;
          if (db.table(PLACE).values().stream().anyMatch(p -> name.equalsIgnoreCase(str(p.get("x_name")).trim())
            && (city.isEmpty() || city.equalsIgnoreCase(str(p.get("x_city")))))) { there++; continue; }
          db.insert(PLACE, kv("x_name", name, "x_area", str(d.get("area")), "x_city", city, "x_status", status.isEmpty() ? "todo" : status,
            "x_sales_id", rep, "x_claimed_at", rep == null ? false : Db.now()), u.uid);
          added++;
        }
        return "ok:" + added + ":" + there;
      }
      default: return "unknown";
    }
  }

  private Map<String, Object> salesByCode(String code) {
    return db.table(ACC).values().stream().filter(a -> "sales".equals(a.get("x_role")) && !code.isBlank()
      && code.trim().equalsIgnoreCase(str(a.get("x_sales_code")))).findFirst().orElse(null);
  }

  // ---- website forms (guests) ----
  /** Sign-up: a trial shop account with its profile, owner row, login (password from the form) and the tablets bought. */
  Map<String, Object> signup(Map<String, String> f) {
    String email = f.getOrDefault("x_email", "").trim().toLowerCase(), pw = f.getOrDefault("password", f.getOrDefault("x_password", ""));
    if (!email.contains("@") || f.getOrDefault("x_shop", "").isBlank() || pw.length() < 8) return kv("error", "missing: x_email, x_shop, password (8+)");
    if (db.table(USERS).values().stream().anyMatch(x -> email.equalsIgnoreCase(str(x.get("login"))))) return kv("error", "email-taken");
    Map<String, Object> v = new LinkedHashMap<>(kv("x_plan", "single", "x_billing", "monthly", "x_source", "app", "x_name", email));
    f.forEach((k, x) -> { if (k.startsWith("x_") && !k.equals("x_password") && !k.equals("x_promo")) v.put(k, x); });
    for (String k : List.of("x_branches", "x_pay_parts", "x_lat", "x_lng")) if (v.containsKey(k)) v.put(k, dbl(v.get(k)));
    int uid = userFor(email, str(v.get("x_name")), MANAGER_GROUP);
    db.get(USERS, uid).put("password", pw);
    Map<String, Object> rep = salesByCode(f.getOrDefault("x_ref_code", ""));
    v.putAll(kv("x_email", email, "x_role", "client", "x_status", "trial", "x_mode", "trial", "x_trial_used", true, "x_user_id", uid,
      "x_trial_end", Db.today(Math.max(1, num(pricing().get("x_trial_days")))), "x_sales_id", rep == null ? null : rep.get("id")));
    int id = db.insert(ACC, v, uid);
    if (!f.getOrDefault("x_promo", "").isBlank()) db.get(ACC, id).put("x_promo_result", applyOffer(offerByCode(f.get("x_promo")), db.get(ACC, id)));
    db.insert("x_talvelor_profile", kv("x_account_id", id, "x_display_en", v.get("x_shop"), "x_name_mode", "both", "x_show_mode", "logo_name"), uid);
    db.insert(MEMBER, kv("x_account_id", id, "x_user_id", uid, "x_name", v.get("x_name"), "x_email", email, "x_role", "manager", "x_status", "active"), uid);
    int tablets = num(v.get("x_tablets")) * Math.max(1, num(v.get("x_branches"))); // per branch
    if (tablets > 0) create(TAB, kv("x_account_id", id, "x_qty", tablets), user(uid)); // with its invoice
    send(str(v.get("x_notify")), db.get(ACC, id), "welcome", "Welcome! Your trial has started.");
    return kv("id", id);
  }

  /** The WhatsApp password link for a mobile with exactly one business ([login, shop] pairs). */
  Map<String, Object> pwRequest(String mobile, List<String[]> logins) {
    if (logins.size() == 1) for (Map<String, Object> a : db.table(ACC).values()) {
      Map<String, Object> user = db.get(USERS, a.get("x_user_id"));
      if (a.get("x_parent_id") == null && user != null && logins.get(0)[0].equals(user.get("login"))) {
        send("whatsapp", a, "password", "Set your password: " + resetLink(user.get("login")));
        break;
      }
    }
    return kv("id", db.insert("x_talvelor_pw_req", kv("x_name", mobile, "x_result", logins.size() == 1 ? "sent" : logins.isEmpty() ? "not_found" : "several"), 0));
  }

  // ---- helpers ----
  String title(Object accountId) {
    Map<String, Object> a = db.get(ACC, accountId);
    return a == null ? "" : str(a.get("x_shop")).isEmpty() ? str(a.get("x_name")) : str(a.get("x_shop"));
  }

  static boolean is(Object a, Object b) { return a != null && b != null && num(a) == num(b); }

  static Object parse(Object s) {
    try { return Json.parse(str(s)); } catch (RuntimeException e) { return null; }
  }

  static String token(int n) {
    StringBuilder b = new StringBuilder();
    while (b.length() < n) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RNG.nextInt(36)));
    return b.toString();
  }

  static double round(double d) { return Math.round(d * 100) / 100.0; }

  static Map<String, Object> kv(Object... pairs) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
    return m;
  }
}
