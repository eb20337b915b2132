package com.talvelor.shop.admin

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talvelor.shop.AdminRoot
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Notify
import com.talvelor.shop.core.OfferText
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.startOfDay
import com.talvelor.shop.screens.SalesStore
import com.talvelor.shop.ui.NavHost
import com.talvelor.shop.ui.Ringer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.ShopServer

/** The admin console's shell, shops, shop detail, account form, map and admins,
 *  as the seeded service admin against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdminShopsTest {
    /**
     * The rule accepts one setContent call per test, so tests that must show a second form switch
     * to it through state inside that same content.
     */
    @get:Rule val compose = createComposeRule()
    /**
     * Set in setUp from TestStub, which returns the same started server for every test after
     * resetting its records.
     */
    private lateinit var server: ShopServer

    /**
     * Order matters: the reset and singleton init come first, and AdminStore.load runs under the
     * admin session the sign-in has just made, so pages that read AdminStore find their lists
     * filled.
     */
    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("admin@shop.example", "admin123")
        runBlocking { AdminStore.load() }
    }

    /**
     * Reads an account straight from the server; the !! makes a missing id fail the test at once.
     */
    private fun account(id: Int) = server.record("x_talvelor_account", id)!!
    /**
     * Polls the check until it is true and fails after 10,000 ms; it is used both for screen text
     * and for server records written by the app.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(10_000, check)
    /**
     * True when at least one node's text equals text exactly, because the default matcher is not a
     * substring match, so "2" does not match "12".
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = until { shown(text) }
    /**
     * The i-th editable node in composition order; the tests rely on that order following the
     * form's field order.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    /**
     * The last editable node, such as the branch-name field that appears after Add branch.
     */
    private fun lastField() = compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }
    private fun click(text: String, index: Int = 0) {
        // The click action itself: the node may sit below the fold of the page's scroll.
        compose.onAllNodesWithText(text)[index].performSemanticsAction(SemanticsActions.OnClick)
    }
    /**
     * Shows one shop's admin page for the given seeded account id, wrapped in NavHost like the
     * other pages here.
     */
    private fun detail(id: Int) = compose.setContent { NavHost { ShopAdminDetail(id) } }

    /**
     * The console is checked on a 1000dp-wide screen, where the sidebar the test looks for is laid
     * out.
     */
    @Config(qualifiers = "w1000dp-h800dp")
    @Test fun consoleLoadsCountsItsBadgesAndLeavesForTheDemoCashier() {
        // Marks the store as not loaded, so AdminHome cannot treat the load done in setUp as
        // finished.
        AdminStore.loaded = false
        compose.setContent { AdminHome() }
        // The sidebar with its sections; Messages counts the two open chats.
        waitFor("Huda Bakery")
        assertTrue(shown("Demo cashier or switch"))
        assertTrue(shown("2"))
        // Adds a third open ticket from account 5; after the reload, the Messages badge should
        // read 3.
        server.create("x_talvelor_ticket", mapOf("x_account_id" to 5, "x_name" to "Help", "x_message" to "Hi", "x_status" to "open"))
        runBlocking { AdminStore.load() }
        waitFor("3")
        click("Demo cashier or switch")
        // Leaving for the demo cashier clears the store's current choice.
        until { ShopStore.choice == null }
    }

    @Test fun filtersAndSearchesTheShops() {
        compose.setContent { NavHost { ShopsAdminPage() } }
        waitFor("Huda Bakery")
        assertTrue(shown("Talvelor Test Cafe") && shown("New Shop"))
        // The cards stand one under another.
        val tops = listOf("Talvelor Test Cafe", "Huda Bakery", "New Shop").map { compose.onAllNodesWithText(it)[0].fetchSemanticsNode().positionInRoot.y }
        assertEquals(3, tops.distinct().size)
        click("On trial", 1) // the chip, after the KPI tile
        until { !shown("New Shop") }
        assertTrue(!shown("Huda Bakery") && !shown("Talvelor Test Cafe")) // every seeded shop is new
        click("All")
        // Typing into the search box, the first editable node, narrows the list: Huda Bakery is
        // hidden while New Shop stays.
        field(0).performTextInput("Riyadh")
        until { !shown("Huda Bakery") }
        assertTrue(shown("New Shop"))
        // A tap opens the shop's page.
        click("New Shop")
        waitFor("Open as admin")
    }

    @Test fun aFailedReloadShowsItsErrorAndKeepsTheShops() {
        compose.setContent { NavHost { ShopsAdminPage() } }
        waitFor("Huda Bakery")
        // Expiring every session makes the next load fail; the test then checks that the error
        // text is set and shown, and that the shops loaded earlier are still listed.
        server.expireSessions()
        runBlocking { AdminStore.load() }
        assertTrue(AdminStore.error.isNotEmpty())
        waitFor(AdminStore.error)
        assertTrue(shown("Huda Bakery"))
    }

    @Test fun addsAShopWithTheFormRefusingAMissingNameThenEditsIt() {
        // Both forms live in one setContent: the new-shop form while open is true, and then an
        // edit form once editing is set.
        var open by mutableStateOf(true)
        var editing by mutableStateOf<RAccount?>(null)
        compose.setContent {
            if (open) AccountFormView(null, "client", { open = false })
            editing?.let { AccountFormView(it, "client", { editing = null }) }
        }
        // Fields: place search, shop name, owner name, email, phone, notes.
        field(1).performTextInput("Rose Cafe")
        field(3).performTextInput("rose@mail.example")
        // Shop name and email alone are refused; the form asks for the owner's name before
        // anything is written.
        click("Save")
        waitFor("Enter the name")
        field(2).performTextInput("Rana")
        click("Save")
        until { !open }
        // The new account is the last server record, and its trial is expected to end seven days
        // after the start of today.
        val made = server.records("x_talvelor_account").last()
        assertEquals("Rose Cafe", made["x_shop"])
        assertEquals("trial", made["x_status"])
        assertEquals(Field.day(startOfDay(daysFromNow = 7)), made["x_trial_end"])
        val id = Field.int(made["id"])

        // Setting editing to the saved account opens the edit form, which is titled with the
        // shop's name.
        editing = AdminStore.account(id)
        waitFor("Edit Rose Cafe")
        field(1).performTextReplacement("Rose Cafe Corniche")
        click("Save")
        until { editing == null }
        assertEquals("Rose Cafe Corniche", account(id)["x_shop"])
        // An edit rewrites the same record: the last account id is unchanged, so no second account
        // was made.
        assertEquals(id, Field.int(server.records("x_talvelor_account").last()["id"]))
    }

    @Test fun activatesPutsOnTrialArchivesAndRestoresAShop() {
        // The buttons are pressed one at a time, each after its write has reached the server,
        // because Restore only appears once the shop is archived.
        detail(6)
        waitFor("Activate")
        click("Activate")
        until { account(6)["x_status"] == "active" }
        click("Trial")
        until { account(6)["x_status"] == "trial" }
        // Putting a shop back on trial restarts its trial at seven days from the start of today.
        assertEquals(Field.day(startOfDay(daysFromNow = 7)), account(6)["x_trial_end"])
        click("Archive")
        until { account(6)["x_archived"] == true }
        waitFor("Restore")
        click("Restore")
        until { account(6)["x_archived"] == false }
    }

    @Test fun activatingPaysTheDueInvoiceFirst() {
        // Activating account 5 first settles its due invoice 3, which is recorded as paid by
        // transfer.
        detail(5)
        click("Activate")
        until { server.record("x_talvelor_invoice", 3)!!["x_status"] == "paid" }
        assertEquals("transfer", server.record("x_talvelor_invoice", 3)!!["x_method"])
    }

    @Test fun addsABranchToAShop() {
        detail(5)
        // The first Add, with the name still empty, is refused with a prompt; the named branch
        // then gets account 5 as its parent, and account 5 moves to the multi plan with a branch
        // count of 2.
        click("Add branch")
        click("Add")
        waitFor("Enter the branch name")
        lastField().performTextInput("Downtown")
        click("Add")
        until { account(5)["x_plan"] == "multi" }
        val branch = server.records("x_talvelor_account").first { it["x_shop"] == "Downtown" }
        assertEquals(5, Field.int(branch["x_parent_id"]))
        assertEquals("multi", account(5)["x_plan"])
        assertEquals(2, Field.int(account(5)["x_branches"]))
    }

    @Test fun givesAnOfferAndShowsWhyAUsedUpOneFails() {
        // Free month is already used up for account 5, so the page shows OfferText's reason for
        // that; Welcome 20% then works. The wait ends when either the dialog closes or the result
        // is ok, and the assert below decides which.
        detail(5)
        click("Offer")
        waitFor("Free month")
        click("Free month")
        waitFor(OfferText.why("used-up"))
        click("Welcome 20%")
        until { !shown("Give an offer") || account(5)["x_promo_result"] == "ok" }
        assertEquals("ok", account(5)["x_promo_result"])
    }

    @Test fun sendsAShopAPasswordLink() {
        detail(3)
        // Mail is counted before the click, so only mail created by the click is searched for the
        // owner's address.
        val mails = server.records("mail.mail").size
        click("Password")
        waitFor("Link sent")
        assertTrue(server.records("mail.mail").drop(mails).any { it["email_to"] == "owner@shop.example" })
    }

    @Test fun setsAShopsLocationFromATapOnTheMap() {
        detail(5)
        click("Location")
        waitFor("Shop location")
        // The WebView gets up to 30 s to appear, longer than the usual 10 s limit.
        compose.waitUntil(30_000) { webView() != null }
        // The page's messages are sent in order, ready before tap, and the tap's coordinates are
        // the values Save should write.
        send(webView()!!, "ready", "{}")
        send(webView()!!, "tap", """{"lat":26.43,"lng":50.1}""")
        click("Save")
        // The comparisons are exact: the stored coordinates must equal the tapped ones.
        until { Field.double(account(5)["x_lat"]) == 26.43 }
        assertEquals(50.1, Field.double(account(5)["x_lng"]), 0.0)
    }

    @Config(qualifiers = "w1000dp-h800dp")
    @Test fun fromTheRootTheAdminOpensTheDemoCashierAndAShopAndComesBack() {
        // Each step waits for its text before clicking, because every screen appears only after
        // the tap before it.
        fun go(text: String) { waitFor(text); click(text) }
        val app = ApplicationProvider.getApplicationContext<Context>()
        Notify.init(app); Ringer.app = app // as MainActivity does
        runBlocking { ShopStore.signOut() }       // a new process: no shop open from an earlier test
        TestStub.signIn("admin@shop.example", "admin123")
        // With the start default set to ask, the app shows the chooser instead of opening a shop.
        ShopStore.saveStartDefault("ask")
        compose.setContent { AdminRoot() }
        // The chooser: Admin mode and the demo cashier, no shop dashboard.
        waitFor("Admin mode")
        assertFalse(shown("Dashboard"))
        // Ticking this before choosing Cashier saves demo as the start default, which is checked
        // below.
        click("Use this choice automatically next time")
        click("Cashier")
        until { ShopStore.phase == Phase.Ready && ShopStore.account.id == SalesStore.DEMO_ACCOUNT }
        assertEquals("demo", ShopStore.startDefault)
        // Walks through the demo cashier's screens by their texts and returns to Admin mode.
        go("One device")
        go("Open cashier screen")
        go("Jaras")
        go("Demo cashier or switch")
        go("Admin mode")
        // A shop's page opens it as admin, and the switch button leaves it.
        go("Shops")
        go("Talvelor Test Cafe")
        go("Dashboard")
        // Opening shop 3's dashboard from its page enters the shop as admin; Back to Nimbus admin
        // returns to the console and clears that flag.
        until { ShopStore.phase == Phase.Ready && ShopStore.accountId == 3 }
        assertTrue(ShopStore.adminInShop)
        go("Back to Nimbus admin")
        waitFor("Demo cashier or switch")
        assertFalse(ShopStore.adminInShop)
    }

    @Test fun disablesAndEnablesAnotherAdminButNotMe() {
        compose.setContent { NavHost { AdminsPage() } }
        waitFor("Second Admin")
        // Only the other admin can be disabled.
        assertEquals(1, compose.onAllNodesWithText("Disable").fetchSemanticsNodes().size)
        // There is only one Disable button, so index 0 belongs to the other admin, record 7 on the
        // server.
        click("Disable")
        until { account(7)["x_status"] == "disabled" }
        waitFor("Enable")
        click("Enable")
        until { account(7)["x_status"] == "active" }
    }

    /** The map page's WebView, in whichever window (the form is a dialog). */
    private fun webView(): WebView? {
        // WindowManagerGlobal is read by reflection because its private mViews list holds the root
        // view of every window, including the dialog the map page opens, which is outside the
        // compose rule's tree.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        // Searches each window's root view in turn and returns the first WebView found, or null
        // while none exists yet.
        return views.filterIsInstance<View>().firstNotNullOfOrNull { webViewIn(it) }
    }

    /**
     * Depth-first search over the child views; a view that is neither a WebView nor a group ends
     * that branch.
     */
    private fun webViewIn(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { webViewIn(v.getChildAt(it)) }
        else -> null
    }

    /** What the map page's script does: RN.on(kind, json). */
    private fun send(web: WebView, kind: String, json: String) {
        // Robolectric's shadow keeps the objects added with addJavascriptInterface; the one
        // registered as RN is called by reflection because its class is not named here.
        val rn = shadowOf(web).getJavascriptInterface("RN")
        rn.javaClass.getMethod("on", String::class.java, String::class.java).invoke(rn, kind, json)
        // Runs the work the call posted to the main looper and then lets compose settle, so the
        // page reflects the message before the next step.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }
}
