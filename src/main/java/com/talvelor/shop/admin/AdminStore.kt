package com.talvelor.shop.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.OdooError
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.screens.TabletOrder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Shared admin data store. Loads the admin view from Odoo's x_talvelor_* models.
 */
object AdminStore {
    var accounts by mutableStateOf<List<RAccount>>(emptyList())
    var invoices by mutableStateOf<List<RInvoice>>(emptyList())
    var expenses by mutableStateOf<List<RExpense>>(emptyList())
    var tickets by mutableStateOf<List<RTicket>>(emptyList())
    var members by mutableStateOf<List<RMember>>(emptyList())
    var proposals by mutableStateOf<List<RProposal>>(emptyList())
    // Count of tablet orders (new/paid/preparing) that need the team.
    var tabletsToDo by mutableStateOf(0)

    var loading by mutableStateOf(false)
    var loaded by mutableStateOf(false)
    var error by mutableStateOf("")

    // Real shops = client accounts that aren't demo/test and aren't branches.
    val shops get() = accounts.filter { it.role == "client" && !it.isDemo && !it.isTest && it.parentId == null }
    /**
     * Unlike shops, this includes test accounts and branches.
     */
    val allShops get() = accounts.filter { it.role == "client" && !it.isDemo }
    val salesPeople get() = accounts.filter { it.role == "sales" && !it.archived }
    /** Branches of a parent group. */
    fun branches(of: Int) = accounts.filter { it.parentId == of }
    val admins get() = accounts.filter { it.isAdmin }
    val demo get() = accounts.firstOrNull { it.isDemo }
    /** Add a branch to this account's group: a new child sharing the parent's
     *  login, and the parent's plan set to "multi" with the branch count bumped. */
    suspend fun addBranch(a: RAccount, name: String) {
        val parent = Odoo.shared.call("x_talvelor_account", "read",
            listOf(listOf(a.id), listOf("x_user_id", "x_trial_end", "x_test")))
        // A read returns a list of maps. If the row is missing, p is empty, so the branch gets
        // x_test false, no shared user and no trial end.
        val p = ((parent as? List<*>)?.firstOrNull() as? Map<String, Any?>) ?: emptyMap()
        val vals = mutableMapOf<String, Any>(
            "x_parent_id" to a.id, "x_name" to a.name, "x_email" to a.email,
            "x_shop" to name, "x_role" to "client", "x_plan" to "multi",
            "x_billing" to a.billing, "x_mode" to a.mode.ifEmpty { "paid" },
            "x_status" to a.status, "x_lang" to a.lang, "x_tablets" to a.tablets,
            "x_source" to "admin", "x_test" to Field.bool(p["x_test"]))
        // City is only sent when set, so an empty value is never written.
        if (a.city.isNotEmpty()) vals["x_city"] = a.city
        // x_user_id is a many2one, so only its id is copied.
        Field.m2oId(p["x_user_id"])?.let { vals["x_user_id"] = it }          // share the login
        (p["x_trial_end"] as? String)?.let { vals["x_trial_end"] = it }
        // The branch count below comes from the cached accounts, which don't hold the new child
        // until load() runs, so it adds 2 for the parent and the new branch. With 1 existing
        // branch the plan gets x_branches = 3.
        Odoo.shared.call("x_talvelor_account", "create", listOf(vals))
        // Count branches into the parent's plan (existing branches + parent + the new one).
        Odoo.shared.call("x_talvelor_account", "write", listOf(listOf(a.id),
            mapOf("x_plan" to "multi", "x_branches" to branches(a.id).size + 2)))
        load()
    }

    fun account(id: Int?): RAccount? = accounts.firstOrNull { it.id == id }

    val unreadTickets get() = tickets.count { it.unread }

    /** Fetch the whole admin view in parallel. */
    suspend fun load() {
        loading = true
        try {
            val c = Odoo.shared
            coroutineScope {
                // The five reads run at once. The lists are assigned one by one after each await,
                // so if a later read fails, the lists already assigned keep their new values.
                val a = async { c.searchRead("x_talvelor_account", emptyList(), RAccount.fields, order = "create_date desc") }
                val i = async { c.searchRead("x_talvelor_invoice", emptyList(), RInvoice.fields, order = "x_date desc, id desc") }
                val e = async { c.searchRead("x_talvelor_expense", emptyList(), RExpense.fields, order = "x_date desc, id desc") }
                val t = async { c.searchRead("x_talvelor_ticket", emptyList(), RTicket.fields, order = "create_date desc") }
                val m = async { c.searchRead("x_talvelor_member", emptyList(), RMember.fields) }
                accounts = a.await().map { RAccount(it) }
                invoices = i.await().map { RInvoice(it) }
                expenses = e.await().map { RExpense(it) }
                // Newest activity first; tickets without activity go last.
                tickets = t.await().map { RTicket(it) }
                    .sortedByDescending { it.lastAt?.time ?: 0L }
                members = m.await().map { RMember(it) }
            }
            // Saved pricing config — non-fatal if it fails.
            try { TalvelorPricing.load() } catch (e: CancellationException) { throw e } catch (_: Exception) {}
            // Proposal library — non-fatal if it fails.
            try {
                val rows = c.searchRead("x_talvelor_proposal", emptyList(), RProposal.fields, order = "x_date desc, id desc")
                proposals = rows.map { RProposal(it) }
            } catch (e: CancellationException) { throw e } catch (_: Exception) {}
            // Tablet orders an admin has to act on. Non-fatal.
            try {
                val orders = c.searchRead("x_talvelor_tablet_order",
                    listOf(listOf("x_status", "in", listOf("new", "paid", "preparing"))),
                    TabletOrder.fields)
                // Only orders in new, paid or preparing are fetched, and only those with needsTeam
                // are counted.
                tabletsToDo = orders.map { TabletOrder(it) }.count { it.needsTeam }
            } catch (e: CancellationException) { throw e } catch (e: Exception) {}
            // Only reached once the five core reads succeed. Pricing, proposal and tablet failures
            // don't stop it.
            error = ""; loaded = true
        } catch (e: CancellationException) {
            // Coroutine cancellation — not a user-visible load failure.
            throw e
        } catch (e: OdooError) {
            // Server busy: leave the error as it was.
            if (!e.isBusy) error = e.message ?: ""
        } catch (e: Exception) {
            error = e.message ?: ""
        } finally {
            // Runs on success, failure and cancellation, so loading never stays stuck on.
            loading = false
        }
    }

    /** Re-read just the ticket list. Silent on failure. */
    suspend fun loadTickets() {
        try {
            // This reads at most 300 tickets, newest by id, and then re-sorts them by activity.
            // load() reads them all.
            val t = Odoo.shared.searchRead("x_talvelor_ticket", emptyList(), RTicket.fields,
                300, "id desc")
            val fresh = t.map { RTicket(it) }.sortedByDescending { it.lastAt?.time ?: 0L }
            // Equal lists are not reassigned, so a poll with no change leaves the state untouched.
            if (fresh != tickets) tickets = fresh
        } catch (e: CancellationException) { throw e } catch (e: Exception) {}
    }

    /** Create (id = null) or update a record. Returns the id. */
    suspend fun save(model: String, id: Int?, vals: Map<String, Any?>): Int {
        // load() runs after the write or create only if the call didn't throw.
        return if (id != null) {
            Odoo.shared.call(model, "write", listOf(listOf(id), vals))
            id
        } else {
            // A create returns the new id. Anything that isn't a number becomes 0.
            val r = Odoo.shared.call(model, "create", listOf(vals))
            (r as? Number)?.toInt() ?: 0
        }.also { load() }
    }

    suspend fun delete(model: String, id: Int) {
        Odoo.shared.call(model, "unlink", listOf(listOf(id)))
        load()
    }

    /** The demo shop's id — created if absent. */
    suspend fun demoShopId(): Int {
        // An existing demo account in the cached list is reused instead of creating another.
        demo?.let { return it.id }
        val r = Odoo.shared.call("x_talvelor_account", "create", listOf(mapOf(
            "x_name" to "Jaras Demo", "x_shop" to "Jaras Cafe",
            "x_email" to "demo@demo-shop.example", "x_role" to "client",
            "x_source" to "demo", "x_status" to "active", "x_mode" to "paid",
            "x_plan" to "single", "x_billing" to "monthly", "x_tablets" to "2",
            "x_notes" to "Demo shop for showing Jaras. Not a customer.")))
        val id = (r as? Number)?.toInt() ?: 0
        // Give the demo shop the Jaras brand name and colors. Best-effort: a failure
        // here doesn't block the shop being created.
        try {
            Odoo.shared.call("x_talvelor_profile", "create", listOf(mapOf(
                "x_account_id" to id,
                "x_name" to "Jaras Cafe", "x_display_en" to "Jaras Cafe",
                "x_display_ar" to "جَرس كافيه",
                "x_color1" to "#1D2F42", "x_color2" to "#FFC94D",
                "x_name_mode" to "both", "x_show_mode" to "logo_name")))
        } catch (e: CancellationException) { throw e } catch (_: Exception) {}
        load()
        return id
    }
}
