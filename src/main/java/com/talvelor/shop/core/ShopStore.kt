package com.talvelor.shop.core

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShopStore {
    val scope: CoroutineScope = MainScope()

    var phase by mutableStateOf<Phase>(Phase.Checking)
    var accountId by mutableStateOf<Int?>(null)
    var account by mutableStateOf(ShopAccount())
    var profile by mutableStateOf(ShopProfile())
    /** Whether this login manages the open shop. */
    var isManager by mutableStateOf(false)
    var branchList by mutableStateOf<List<ShopAccount>>(emptyList())   // all branches
    var myRows by mutableStateOf<List<TeamMember>>(emptyList())        // my login's roles by account
    var myUserId by mutableStateOf<Int?>(null)
    /** A specific menu to open. */
    var openSection by mutableStateOf<AppSection?>(null)
    /** A specific Help topic to jump to. */
    var openHelpTopic by mutableStateOf<String?>(null)
    var shopEN by mutableStateOf("")
    var shopAR by mutableStateOf("")
    var nameMode by mutableStateOf("both")   // how the shop name shows: en / ar / both
    var logo by mutableStateOf<Bitmap?>(null)
    var promoImage by mutableStateOf<Bitmap?>(null)
    var tabletSetting by mutableStateOf("1")
    var orders by mutableStateOf<List<ShopOrder>>(emptyList())
    var online by mutableStateOf(true)
    var team by mutableStateOf<List<TeamMember>>(emptyList())
    var invoices by mutableStateOf<List<ShopInvoice>>(emptyList())
    var tickets by mutableStateOf<List<SupportTicket>>(emptyList())
    var reportOrders by mutableStateOf<List<ReportOrder>>(emptyList())
    var isTalvelorAdmin by mutableStateOf(false)
    /** Set when the signed-in login is a Talvelor salesman. */
    var isSales by mutableStateOf(false)
    var adminName by mutableStateOf("")
    var adminInShop by mutableStateOf(false)
    var choice by mutableStateOf<StartChoice?>(null)
    @JvmName("chooseStart")
    fun setChoice(c: StartChoice?) { choice = c }
    /** Which screen to open the app on: "ask" or one of our menu keys. */
    var startDefault by mutableStateOf("ask")

    /**
     * This reads and writes Prefs directly rather than Compose state, so changing it does not
     * recompose.
     */
    var keepSignedIn: Boolean
        get() = Prefs.bool("talvelor-keep")
        set(v) { Prefs.set("talvelor-keep", v) }

    /** "" = unchosen (ask), "one", or "two". */
    var mode by mutableStateOf("")
    /** "" = unchosen, else this device's role, e.g. "display". */
    var role by mutableStateOf("")

    fun saveMode(v: String) { mode = v; Prefs.set("talvelor-mode", v) }
    fun saveRole(v: String) { role = v; Prefs.set("talvelor-role", v) }
    fun saveStartDefault(v: String) { startDefault = v; Prefs.set("talvelor-start", v) }

    fun init() {
        mode = Prefs.str("talvelor-mode") ?: ""
        role = Prefs.str("talvelor-role") ?: ""
        startDefault = Prefs.str("talvelor-start") ?: "ask"
    }

    suspend fun switchBranch(id: Int) {
        // The branch is pinned before openAccount so the new id is the row it selects.
        Prefs.set("talvelor-branch", id)
        // Polling stops before the lists are cleared; otherwise a poll still using the old
        // accountId could refill them.
        pollJob?.cancel()
        orders = emptyList(); team = emptyList(); invoices = emptyList(); reportOrders = emptyList()
        logo = null; promoImage = null
        // Admins and salesmen reload the head office and its branches; everyone else their client accounts.
        openAccount(
            if (isTalvelorAdmin || isSales)
                listOf("|", listOf("id", "=", mainAccount.id), listOf("x_parent_id", "=", mainAccount.id))
            else
                listOf(listOf("x_role", "=", "client"))
        )
    }

    /** Submit a branch management request and re-open the account. */
    suspend fun branchRequest(kind: String, data: Map<String, Any>) {
        val result = request(kind, data)
        // Any result starting with "ok" counts as success. "name" means the branch name was
        // missing, and anything else gives a generic error.
        if (result.startsWith("ok")) {
            // account.id is the current branch, so openAccount's pin keeps the same one open.
            switchBranch(account.id)   // refresh branch list (stay on same branch)
        } else throw OdooError(
            Lang.t(
                if (result == "name") "اكتب اسم الفرع" else "ما قدرنا نكمل الطلب",
                if (result == "name") "Enter the branch name" else "We couldn’t do that",
            ), 400
        )
    }

    // ---- Device setup ----
    val effectiveMode: String
        get() = if (mode.isEmpty()) (if (tabletSetting == "2") "two" else "one") else mode

    val isSetUp: Boolean
        get() = role.isNotEmpty()

    /** Tablet display screen only — no sign-in needed. */
    val isDisplay: Boolean
        get() = effectiveMode == "two" && role == "display"

    fun shopName(arabic: Boolean = Lang.isArabic): String {
        val ar = shopAR.isNotEmpty() && nameMode != "en"
        val en = shopEN.isNotEmpty() && nameMode != "ar"
        // Example: nameMode "both" with both names set follows the UI language. With mode "ar" and
        // no Arabic name, the English name is shown. Whichever name exists wins over the mode.
        return if (ar && en) (if (arabic) shopAR else shopEN)
            else if (ar) shopAR
            else if (shopEN.isNotEmpty()) shopEN else shopAR
    }

    // ---- Session ----

    /** Apply keep-signed-in once per launch, then resume or ask to sign in. */
    suspend fun start() {
        phase = Phase.Checking
        // The keep-signed-in choice is applied only on the first start() of a launch. Later calls,
        // such as the one poll() makes after a session expires, skip this and resume with stored
        // credentials instead of signing out.
        if (!launched) {
            launched = true
            if (!keepSignedIn) {
                Odoo.shared.logout(); Keychain.delete(); phase = Phase.SignedOut; return
            }
        }
        // When a session is still live, no login is attempted.
        if (Odoo.shared.currentUID() == null) {
            val creds = if (keepSignedIn) Keychain.load() else null
            if (creds == null) { pollJob?.cancel(); phase = Phase.SignedOut; return }
            // Cancellation is rethrown so a cancelled coroutine is not turned into a sign-out.
            try { Odoo.shared.login(creds.first, creds.second) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { pollJob?.cancel(); phase = Phase.SignedOut; return }
        }
        loadShop()
    }

    // Set once the keep-signed-in choice has been applied for this launch.
    private var launched = false

    /** Cashiers type their mobile; resolve it to that business's Odoo login. Empty if none. */
    suspend fun loginFor(mobile: String): String = try {
        val res = Odoo.guest.getJSON("/talvelor/login-id", mapOf("p" to mobile))
        // Any failure, including a malformed reply, yields "".
        Field.str(res["l"])
    } catch (_: Exception) { "" }

    /** Every business linked to a mobile. */
    suspend fun businesses(mobile: String): List<BusinessChoice> {
        val res = try {
            Odoo.guest.getJSON("/talvelor/login-id", mapOf("p" to mobile))
        } catch (e: CancellationException) { throw e }
        catch (e: OdooError) { if (e.code < 0 || e.isBusy) throw e; return emptyList() }
        val l = Field.str(res["l"])
        if (l.isNotEmpty()) return listOf(BusinessChoice(l, ""))
        @Suppress("UNCHECKED_CAST")
        val arr = res["list"] as? List<Any?> ?: return emptyList()
        @Suppress("UNCHECKED_CAST")
        return arr.mapNotNull { it as? Map<String, Any?> }
            .map { BusinessChoice(Field.str(it["l"]), Field.str(it["s"])) }
    }

    /** Arabic/Persian digits → Western, so mobiles match however they're typed. */
    fun westernDigits(s: String): String {
        val b = StringBuilder()
        for (ch in s) {
            val code = ch.code
            // U+0660–U+0669 and U+06F0–U+06F9 map to '0'–'9'. Example: 0x0663 − 0x0660 = 3, giving
            // '3'. Every other character passes through unchanged.
            b.append(if (code in 0x0660..0x0669) (code - 0x0660 + '0'.code).toChar() else if (code in 0x06F0..0x06F9) (code - 0x06F0 + '0'.code).toChar() else ch)
        }
        return b.toString()
    }

    /** Common variants of the typed password, so a leading/trailing space or a
     *  keypad-Arabic digit doesn't lock the cashier out. */
    private fun passwordTries(p: String): List<String> =
        listOf(p, westernDigits(p), p.trim(), westernDigits(p).trim())
            .filter { it.isNotEmpty() }.distinct()

    /** Log in trying several password variants. Returns the one that worked
     *  (so the caller can store it); only wrong-password keeps trying — a
     *  negative error code or a busy server is thrown at once, unchanged. */
    suspend fun loginWithTries(login: String, password: String): String {
        // This default is thrown only when passwordTries is empty, which happens for an empty
        // password. No server call is made in that case.
        var lastAuth: Exception = OdooError("wrong-password", 401)
        for (p in passwordTries(password)) {
            try { Odoo.shared.login(login, p); return p }
            catch (e: CancellationException) { throw e }
            catch (e: OdooError) { if (e.code < 0 || e.isBusy) throw e; lastAuth = e }
        }
        throw lastAuth
    }

    fun looksLikeMobile(s: String): Boolean {
        val t = s.trim()
        // No "@" → it must be a phone number (9+ digits, any symbols).
        return !t.contains("@") && t.count { it.isDigit() } >= 9
    }

    /** Signs in with an email or a mobile + password. A number linked to several
     *  businesses the password fits asks to pick one. */
    suspend fun signIn(email: String, password: String, keep: Boolean) {
        // Normalize digits + case before routing.
        val input = westernDigits(email.trim().lowercase())
        val login = if (looksLikeMobile(input)) {
            val choices = businesses(input)
            when {
                choices.isEmpty() -> throw OdooError("mobile-not-found", 404)
                // A single linked business is not password-tested here; the loginWithTries call
                // below covers it.
                choices.size == 1 -> choices[0].login.lowercase()
                else -> {
                    // Several businesses link this number: pick the one(s) the PASSWORD fits.
                    val fits = choices.filter {
                        try { loginWithTries(it.login, password); true }
                        catch (e: CancellationException) { throw e }
                        catch (e: OdooError) { if (e.code < 0 || e.isBusy) throw e; false }
                    }
                    when {
                        fits.isEmpty() -> throw OdooError("wrong-password", 401)
                        // Only the businesses the password fits are handed back for the user to
                        // pick from.
                        fits.size > 1 -> throw ChooseBusiness(fits)
                        else -> fits[0].login.lowercase()
                    }
                }
            }
        } else input
        // ok is the variant that actually worked, and it is what the Keychain stores, not the
        // typed text.
        val ok = loginWithTries(login, password)
        keepSignedIn = keep
        if (keep) Keychain.save(login, ok) else Keychain.delete()
        // loadShop and checkManager read this saved login to detect the admin role and the
        // account's own email.
        Prefs.set("talvelor-email", login)
        // This marks the launch as handled, so a later start() does not sign out a login made with
        // keep off.
        launched = true

        loadShop()
    }

    suspend fun signOut() {
        pollJob?.cancel()
        Keychain.delete()
        keepSignedIn = false
        Odoo.shared.logout()
        orders = emptyList(); accountId = null; account = ShopAccount(); profile = ShopProfile()
        team = emptyList(); invoices = emptyList(); tickets = emptyList(); reportOrders = emptyList(); logo = null
        // Clearing role and mode resets device setup too, so isSetUp is false after sign-out.
        saveRole(""); saveMode("")
        isTalvelorAdmin = false; isSales = false; adminInShop = false; choice = null; appliedStartDefault = false
        phase = Phase.SignedOut
    }

    // ---- Opening the account ----

    /** Run whichever account this logged-in login owns. Admins land on the
     *  picker (one-tap into any shop); everyone else goes to their own shop. */
    private suspend fun loadShop() {
        myUserId = Odoo.shared.currentUID()
        TalvelorPricing.load()
        val email = (Prefs.str("talvelor-email") ?: "").lowercase()

        if (email.isNotEmpty()) {
            val admin = try {
                Odoo.shared.searchRead("x_talvelor_account",
                    listOf(listOf("x_role", "=", "admin"), listOf("x_email", "=ilike", email)),
                    listOf("x_name"), limit = 1).firstOrNull()
            } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
            if (admin != null) {
                // Re-enter the shop the admin was in on app relaunch; otherwise pick a shop.
                isTalvelorAdmin = true; adminName = Field.str(admin["x_name"])
                val rid = accountId
                // The shop reopens only when adminInShop is set and an accountId is still held in
                // memory; otherwise the picker shows.
                if (adminInShop && rid != null) openAccount(listOf(listOf("id", "=", rid)))
                else phase = Phase.Ready
                return
            }
        }

        isTalvelorAdmin = false

        // Talvelor salesman — same flow as the admin above.
        myUserId?.let { sid ->
            val sales = try {
                Odoo.shared.searchRead("x_talvelor_account",
                    listOf(listOf("x_role", "=", "sales"), listOf("x_user_id", "=", sid)),
                    listOf("x_name"), limit = 1).firstOrNull()
            } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
            if (sales != null) {
                isSales = true; adminName = Field.str(sales["x_name"])
                val rid = accountId
                if (adminInShop && rid != null) openAccount(listOf(listOf("id", "=", rid)))
                else phase = Phase.Ready
                return
            }
        }
        isSales = false
        // The domain filters only by role; which client rows return depends on the server for this
        // login.
        openAccount(listOf(listOf("x_role", "=", "client")))
    }

    /** Refresh the open account row. */
    suspend fun reloadAccount() {
        val id = accountId ?: return
        val r = try {
            Odoo.shared.searchRead("x_talvelor_account", listOf(listOf("id", "=", id)),
                ShopAccount.fields, limit = 1).firstOrNull()
        } catch (_: Exception) { return }
        if (r != null) account = ShopAccount(r)
    }

    /** File a request of the given kind with Talvelor and return the server's result text. */
    suspend fun request(kind: String, data: Map<String, Any> = emptyMap()): String {
        val rec = mutableMapOf<String, Any?>("x_kind" to kind)
        if (data.isNotEmpty()) rec["x_data"] = Json.string(data)
        // The result is read right after create. x_result is expected to be filled during create,
        // and an empty string is returned when nothing is read.
        val id = Odoo.shared.call("x_talvelor_request", "create", listOf(rec))
        @Suppress("UNCHECKED_CAST")
        val res = Odoo.shared.call("x_talvelor_request", "read",
            listOf(listOf(id), listOf("x_result"))) as? List<Map<String, Any?>>
        return Field.str(res?.firstOrNull()?.get("x_result"))
    }

    /** Load an account (by a domain owning its row) and open it as the active shop. */
    private suspend fun openAccount(domain: List<Any>) {
        try {
            val rows = Odoo.shared.searchRead("x_talvelor_account", domain, ShopAccount.fields, order = "id asc")
            val branches = rows.map { ShopAccount(it) }
            // Only multi-branch shops see the Branches screen.
            branchList = if (branches.size > 1) branches else emptyList()
            // The shop we were on (last-selected branch), else the head office.
            val pinned = Prefs.int("talvelor-branch")
            // Row choice order: the pinned branch, then the head office (no parent), then the
            // lowest id. Rows come back "id asc".
            val row = rows.firstOrNull { Field.int(it["id"]) == pinned }
                ?: rows.firstOrNull { Field.m2oId(it["x_parent_id"]) == null }
                ?: rows.firstOrNull()
            if (row == null) { phase = Phase.Failed("noshop"); return }
            account = ShopAccount(row)
            accountId = account.id
            tabletSetting = account.tablets
            shopEN = account.shop
            // Admins are always managers, so the server lookups in checkManager are skipped.
            isManager = if (isTalvelorAdmin) true else checkManager()
            // Which branches my login can see (its membership + role), for the switcher.
            myUserId?.let { uid ->
                try {
                    myRows = Odoo.shared.searchRead("x_talvelor_member",
                        listOf(listOf("x_user_id", "=", uid)),
                        TeamMember.fields).map { TeamMember(it) }
                } catch (e: CancellationException) { throw e } catch (_: Exception) { }
            }
            // The profile and first poll are awaited before Ready, so the shop opens with its name
            // and today's orders. The dashboard loads afterwards without being awaited.
            loadProfile()
            poll()
            phase = Phase.Ready
            startPolling()
            // Refresh the dashboard in the background.
            scope.launch { loadDashboard() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: OdooError) {
            // An expired session signs out; other server errors show as Failed with their message.
            phase = if (e.isSessionExpired) Phase.SignedOut else Phase.Failed(e.message ?: "error")
        } catch (e: Exception) {
            phase = Phase.Failed(e.message ?: "error")
        }
    }

    // ---- Admin picker ----

    /** One-tap into any shop from the Talvelor-admin picker. */
    suspend fun adminOpen(id: Int, asChoice: StartChoice) = withContext(NonCancellable) {
        // The caller's screen gives way to the loader, which cancels its scope: the open goes on.
        clearShop()
        adminInShop = true
        choice = asChoice
        phase = Phase.Checking
        Prefs.set("talvelor-branch", id)
        // Pinning id makes the chosen shop itself open, while the OR domain also loads its
        // branches into branchList.
        openAccount(listOf("|", listOf("id", "=", id), listOf("x_parent_id", "=", id)))
    }

    fun adminLeaveShop() {
        clearShop()
        adminInShop = false
        choice = StartChoice.Admin
        phase = Phase.Ready
    }

    private fun clearShop() {
        pollJob?.cancel()
        orders = emptyList(); accountId = null; account = ShopAccount(); profile = ShopProfile()
        team = emptyList(); invoices = emptyList(); tickets = emptyList(); reportOrders = emptyList(); logo = null; promoImage = null
        shopEN = ""; shopAR = ""; branchList = emptyList(); myRows = emptyList()
    }

    /** The head office — the shop itself for a single branch, else the parent. */
    val mainAccount: ShopAccount
        get() = branchList.firstOrNull { it.id == account.parentId } ?: account

    /** The account who CREATED the signup (their res.users id) — permanent boss. */
    val isOwner: Boolean
        get() = mainAccount.ownerUid != 0 && mainAccount.ownerUid == myUserId

    /** Effective boss: account owner, the Talvelor admin, or a manager at the head office. */
    val isBoss: Boolean
        get() = isTalvelorAdmin || isOwner ||
            myRows.any { it.accountId == mainAccount.id && it.role == "manager" }

    // ---- What this login can do (admins and the account owner keep full access) ----

    /** Fine-grained access. Reads the member row for the SHOP THEY'RE VIEWING (so
     *  switching branches reapplies their rights); falls back to their head-office
     *  row. The account owner / Talvelor admin always get everything. */
    fun can(k: String): Boolean {
        // Rights come from the row for the viewed branch, then the head-office row, then isManager
        // when no row matches.
        if (isTalvelorAdmin || isOwner) return true
        val row = myRows.firstOrNull { it.accountId == account.id }
            ?: myRows.firstOrNull { it.accountId == mainAccount.id }
            ?: return isManager       // unmapped (e.g. picker) — manager keeps access
        return row.can(k)
    }

    /** Tabs the signed-in login can see, in tab-bar order. Cashier + Overview
     *  always; the rest gated by role and by their permissions. */
    val sections: List<AppSection>
        get() {
            val s = mutableListOf<AppSection>(AppSection.Cashier, AppSection.Overview)
            if (isManager && can("reports")) s.add(AppSection.Reports)
            if (isManager && can("branding")) s.add(AppSection.Branding)
            if (isManager && can("team")) s.add(AppSection.Team)
            if (isBoss) s.add(AppSection.Branches)
            if (isManager && can("billing")) s.add(AppSection.Invoices)
            s.addAll(listOf(AppSection.Support, AppSection.Help, AppSection.Settings))
            return s
        }

    var appliedStartDefault = false

    private suspend fun checkManager(): Boolean {
        // Prefer the account's own email matching this login; then membership; then the manager group.
        val myEmail = (Prefs.str("talvelor-email") ?: "").lowercase()
        // Lookup order: the account email equals the saved login, then the member row for the open
        // branch, else the head office, then the manager group. Failures count as false.
        if (myEmail.isNotEmpty() && account.email.lowercase() == myEmail) return true
        val uid = myUserId ?: return false
        val mine = try {
            (Odoo.shared.searchRead("x_talvelor_member",
                listOf(listOf("x_user_id", "=", uid),
                    listOf("x_account_id", "in", listOf(account.id, mainAccount.id))),
                listOf("x_role", "x_account_id"))).let { rs ->
                rs.firstOrNull { Field.m2oId(it["x_account_id"]) == account.id } ?: rs.firstOrNull()
            }
        } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
        if (mine != null) return Field.str(mine["x_role"]) == "manager"
        return try {
            val res = Odoo.shared.call("res.users", "has_group",
                listOf(listOf(uid), "talvelor.group_manager"))
            (res as? Boolean) ?: false
        } catch (e: CancellationException) { throw e } catch (_: Exception) { false }
    }

    suspend fun loadProfile() {
        val aid = accountId ?: return
        val rows = try {
            Odoo.shared.searchRead("x_talvelor_profile",
                listOf(listOf("x_account_id", "=", aid)),
                ShopProfile.fields, limit = 1)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { return }
        val row = rows.firstOrNull() ?: return
        profile = ShopProfile(row)
        // displayEN replaces the shop name only when set, while shopAR is always overwritten, even
        // with an empty value.
        if (profile.displayEN.isNotEmpty()) shopEN = profile.displayEN
        shopAR = profile.displayAR
        nameMode = profile.nameMode
        logo = bitmapOf(Field.base64(row["x_logo"]))
        promoImage = bitmapOf(Field.base64(row["x_promo_image"]))
    }

    suspend fun loadDashboard() {
        val aid = accountId ?: return
        // Invoices are billed to the head office.
        val ownScope = listOf("x_account_id", "=", account.parentId ?: aid)

        loadTickets()   // everyone — support inbox

        // Team and invoices are managers only.
        if (!isManager) return
        // Team spans the whole shop: the head office shows every branch's team;
        // a branch shows only its own.
        val teamScope = if (account.parentId == null && branchList.isNotEmpty())
            branchList.map { it.id } else listOf(aid)
        try {
            val rows = Odoo.shared.searchRead("x_talvelor_member",
                listOf(listOf("x_account_id", "in", teamScope)),
                TeamMember.fields)
            // The OWNER (account creator) shows under HEAD OFFICE only — never
            // duplicated on every branch. Other staff always show.
            team = rows.map { TeamMember(it) }
                .filter { !(mainAccount.ownerUid != 0 && it.userId == mainAccount.ownerUid
                    && it.accountId != mainAccount.id) }
        } catch (e: CancellationException) { throw e } catch (_: Exception) { }

        try {
            val rows = Odoo.shared.searchRead("x_talvelor_invoice",
                listOf(ownScope, listOf("x_status", "!=", "void")),
                listOf("x_name", "x_date", "x_period_from", "x_period_to", "x_description",
                    "x_amount", "x_discount", "x_discount_note", "x_vat", "x_total", "x_status", "x_paid_date",
                    "x_pay_url", "x_pay_status"),
                order = "x_date desc")
            invoices = rows.map { ShopInvoice(it) }
        } catch (e: CancellationException) { throw e } catch (_: Exception) { }

        loadReports()
    }

    /** Rolling window of this shop's orders for the reports (oldest…newest), last `days` days. */
    suspend fun loadReports(days: Int = 30) {
        val aid = accountId ?: return
        // The window starts at the start of the day `days` days ago, so 30 covers today plus 30
        // full days.
        val from = Field.utcString(startOfDay(daysFromNow = -days))
        try {
            val rows = Odoo.shared.searchRead("x_talvelor_order",
                listOf(listOf("x_account_id", "=", aid), listOf("create_date", ">=", from)),
                listOf("create_date", "x_ready_at", "x_status"), order = "id asc")
            reportOrders = rows.map {
                ReportOrder(
                    Field.date(it["create_date"]) ?: Date(),
                    Field.date(it["x_ready_at"]),
                    Field.str(it["x_status"]),
                )
            }
        } catch (e: CancellationException) { throw e } catch (_: Exception) { }
    }

    suspend fun saveProfile(
        p: ShopProfile, newLogo: ByteArray?, removeLogo: Boolean,
        newPromo: ByteArray? = null, removePromo: Boolean = false,
    ) {
        val aid = accountId ?: return
        val fields = mutableMapOf<String, Any?>(
            "x_display_en" to p.displayEN,
            "x_display_ar" to p.displayAR,
            "x_name_mode" to p.nameMode,
            "x_show_mode" to p.showMode,
            "x_color1" to p.color1,
            "x_color2" to p.color2,
            "x_phone" to p.phone,
            "x_city" to p.city,
            "x_address" to p.address,
            "x_instagram" to p.instagram,
            "x_review_url" to p.review,
            // Rich-text fields are trimmed before saving.
            "x_promo_text" to RichText.trimmed(p.promoText),
            "x_promo_url" to p.promoURL,
            "x_tiktok" to p.tiktok,
            "x_snapchat" to p.snapchat,
            "x_twitter" to p.twitter,
            "x_whatsapp" to p.whatsapp,
            "x_website" to p.website,
            "x_link_label" to p.linkLabel,
            "x_link_url" to p.linkURL,
            "x_link_icon" to p.linkIcon,
            // Screen theme + its details.
            "x_scr_theme" to p.scrTheme,
            "x_scr_title_ar" to RichText.trimmed(p.scrTitleAR),
            "x_scr_title_en" to RichText.trimmed(p.scrTitleEN),
            "x_scr_text_ar" to p.scrTextAR,
            "x_scr_text_en" to p.scrTextEN,
            "x_scr_offer" to p.scrOffer,
            "x_scr_social" to p.scrSocial,
            "x_la_style" to p.laStyle,
            "x_la_bg" to p.laBg,
            "x_la_accent" to p.laAccent,
            "x_la_kind" to p.laKind,
        )
        when {
            // NO_WRAP keeps the base64 on one line. Writing false clears an Odoo binary field.
            newLogo != null -> fields["x_logo"] = Base64.encodeToString(newLogo, Base64.NO_WRAP)
            removeLogo -> fields["x_logo"] = false
        }
        when {
            newPromo != null -> fields["x_promo_image"] = Base64.encodeToString(newPromo, Base64.NO_WRAP)
            removePromo -> fields["x_promo_image"] = false
        }
        val pid = p.id
        // A null or non-positive id means the profile has no row yet, so one is created for this
        // account.
        if (pid != null && pid > 0) {
            Odoo.shared.call("x_talvelor_profile", "write", listOf(listOf(pid), fields))
        } else {
            fields["x_account_id"] = aid
            Odoo.shared.call("x_talvelor_profile", "create", listOf(fields))
        }
        loadProfile()
    }

    // ---- Team ----

    suspend fun saveMember(id: Int?, values: Map<String, Any?>) {
        val v = values.toMutableMap()
        if (id != null) {
            Odoo.shared.call("x_talvelor_member", "write", listOf(listOf(id), v))
        } else {
            // An explicit x_account_id in values wins; otherwise the open account is used, or 0
            // when none is open.
            if (v["x_account_id"] == null) v["x_account_id"] = accountId ?: 0
            v["x_status"] = "active"
            Odoo.shared.call("x_talvelor_member", "create", listOf(v))
        }
        loadDashboard()
    }

    /** Ask the server to send this member a set-password link (`x_reset`). */
    suspend fun sendPasswordLink(m: TeamMember) {
        Odoo.shared.call("x_talvelor_member", "write", listOf(listOf(m.id), mapOf("x_reset" to true)))
    }

    // ---- Support tickets ----

    suspend fun loadTickets() {
        val aid = accountId ?: return
        try {
            val rows = Odoo.shared.searchRead("x_talvelor_ticket",
                listOf(listOf("x_account_id", "=", aid)),
                SupportTicket.fields, limit = 60, order = "id desc")
            // Boolean descending puts unread first. The sort is stable, so each group keeps the
            // server's newest-first order.
            val next = rows.map { SupportTicket(it) }.sortedByDescending { it.unread }
            if (next != tickets) tickets = next   // skip unchanged → avoids list churn
        } catch (e: CancellationException) { throw e } catch (_: Exception) { }
    }

    /** Unread replies + closed-but-unrated tickets — what the menu badge counts. */
    val unreadSupport: Int
        get() = tickets.count { it.unread || (it.status == "closed" && it.rating == 0) }

    /** Open a ticket from the app; `urgent` flags it. Returns the new ticket id (0 if none). */
    suspend fun sendTicket(topic: String, title: String, message: String, urgent: Boolean = false): Int {
        val aid = accountId ?: return 0
        val vals = mutableMapOf<String, Any?>(
            "x_name" to "[$topic] $title", "x_message" to message, "x_account_id" to aid
        )
        if (urgent) vals["x_urgent"] = true
        // The id is 0 when create returns anything other than a number.
        val id = (Odoo.shared.call("x_talvelor_ticket", "create", listOf(vals)) as? Number)?.toInt() ?: 0
        loadTickets()
        return id
    }

    /** Account deletion request: a manager asks to delete the whole shop, anyone
     *  else only their own staff login. Opens a ticket for Talvelor, then signs out. */
    suspend fun requestAccountDeletion() {
        val aid = accountId ?: return
        val email = Prefs.str("talvelor-email") ?: ""
        // This local scope shadows the object's coroutine scope inside this function.
        val scope = if (isManager) "the whole shop account and all its data" else "this staff login only"
        Odoo.shared.call("x_talvelor_ticket", "create", listOf(mapOf(
            "x_name" to "[Delete account] $email",
            "x_message" to "Delete request from the Android app.\nUser: $email\nScope: $scope\nShop: ${account.shop}",
            "x_account_id" to aid)))
        signOut()
    }

    // ---- Polling ----
    private var pollJob: Job? = null
    private var failures = 0
    internal var pollWait = 2500L   // ms between polls

    fun startPolling() {
        pollJob?.cancel()
        pollJob = scope.launch {
            while (true) {
                // The wait comes before each poll; openAccount has already polled once directly.
                delay(pollWait)
                poll()
            }
        }
    }

    private var screenOrderId: Int? = null
    private val autoAsked = mutableSetOf<Int>()   // ready orders we've auto-asked if they want a ring

    suspend fun poll() {
        val aid = accountId ?: return
        val from = Field.utcString(startOfDay())
        try {
            val rows = Odoo.shared.searchRead("x_talvelor_order",
                listOf(listOf("x_account_id", "=", aid), listOf("create_date", ">=", from)),
                listOf("x_name", "x_status", "x_token", "x_scanned", "create_date", "x_ready_at",
                    "x_ring_at", "x_show_at", "x_rings", "x_auto_ring"),
                order = "id asc")
            val mapped = rows.map { ShopOrder(it) }
            if (mapped != orders) orders = mapped   // skip unchanged → avoids list churn
            // A ready order unringed after 2 min → ask once if they want a ring.
            val now = System.currentTimeMillis()
            mapped.filter {
                // An order qualifies only if it is ready, has fewer than 2 rings, is not yet
                // auto-ringed, was not asked about before in this process, and has been ready for
                // at least 120000 ms. A null readyAt gives now − now = 0, so it never qualifies.
                it.status == "ready" && it.rings < 2 && !it.autoRing
                    && it.id !in autoAsked
                    && now - (it.readyAt?.time ?: now) >= 2 * 60 * 1000L
            }.forEach { ord ->
                autoAsked += ord.id
                try { Odoo.shared.call("x_talvelor_order", "write", listOf(listOf(ord.id), mapOf("x_auto_ring" to true))) }
                catch (e: CancellationException) { throw e } catch (_: Exception) { }
            }
            online = true; pollWait = 2500L; failures = 0
        } catch (e: CancellationException) {
            throw e
        } catch (e: OdooError) {
            // An expired session re-runs start(). Because launched is already true, this re-logs
            // in from the Keychain rather than applying keep-signed-in again.
            if (e.isSessionExpired) start()
            else if (e.isBusy) pollWait = minOf(30000L, pollWait * 2)
            else { failures += 1; if (failures >= 2) online = false; pollWait = minOf(30000L, (pollWait * 1.6).toLong()) }
        } catch (e: Exception) {
            failures += 1; if (failures >= 2) online = false; pollWait = minOf(30000L, (pollWait * 1.6).toLong())
        }
    }

    // ---- Orders ----

    private fun newToken(): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        val rng = SecureRandom()
        // 18 characters from 36 symbols give 36^18 values, about 93 bits.
        return (0 until 18).map { chars[rng.nextInt(chars.length)] }.joinToString("")
    }

    suspend fun create(number: String): ShopOrder? {
        val aid = accountId ?: return null
        // `x_device` marks this as an app-created order.
        val id = Odoo.shared.call("x_talvelor_order", "create",
            listOf(mapOf("x_name" to number, "x_account_id" to aid, "x_token" to newToken(), "x_device" to "android")))
        poll()
        // The result is null if the new order is not in today's polled list or the poll failed.
        return orders.firstOrNull { it.id == (id as? Number)?.toInt() }
    }

    suspend fun set(o: ShopOrder, status: String) {
        try {
            Odoo.shared.call("x_talvelor_order", "write", listOf(listOf(o.id), mapOf("x_status" to status)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { /* best effort */ }
        poll()
    }

    suspend fun markOnScreen(id: Int?) {
        val previous = screenOrderId
        // screenOrderId changes before the writes, so a failed write is not retried.
        screenOrderId = id
        try {
            // The previous order is cleared only when a different order, or none, takes the
            // screen.
            if (previous != null && previous != id)
                Odoo.shared.call("x_talvelor_order", "write", listOf(listOf(previous), mapOf("x_on_screen" to false)))
            // The on-screen flag holds a timestamp while shown and false once cleared.
            if (id != null) Odoo.shared.call("x_talvelor_order", "write",
                listOf(listOf(id), mapOf("x_on_screen" to Field.utcString())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { }
    }

    suspend fun showAgain(o: ShopOrder) {
        try {
            Odoo.shared.call("x_talvelor_order", "write",
                listOf(listOf(o.id), mapOf("x_show_at" to Field.utcString())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { }
        poll()
    }

    suspend fun ringAgain(o: ShopOrder) {
        // Ask for another ring via `x_ring_at`.
        try {
            Odoo.shared.call("x_talvelor_order", "write",
                listOf(listOf(o.id), mapOf("x_ring_at" to Field.utcString())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { }
        poll()
    }
}
