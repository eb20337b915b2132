/*
 * Compose UI tests of the owner's dashboard screens, each rendered alone or inside HomeView, with
 * the data held by TestStub's ShopServer. Small helpers do the interaction: tap clicks a node
 * found by its text, field picks a text input by its position, and until polls a condition while
 * idling the main looper. Assertions read both the UI tree and server records, so a test passes
 * only when a screen action reached the server. setUp marks the tour done and clears openSection
 * so no earlier test leaves the tour showing or a section open.
 */
package com.talvelor.shop.dash

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Notify
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.screens.BranchSwitcher
import com.talvelor.shop.screens.BranchesPage
import com.talvelor.shop.screens.HomeBell
import com.talvelor.shop.screens.HomeMode
import com.talvelor.shop.screens.HomeView
import com.talvelor.shop.screens.NoticeCenter
import com.talvelor.shop.screens.OverviewPage
import com.talvelor.shop.screens.ReportsPage
import com.talvelor.shop.screens.TeamPage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stub.ShopServer

/** The shop dashboard, branches and team as the owner of the seeded cafe
 *  (head office 3, branch 4), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DashTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    @Before fun setUp() {
        server = TestStub.setUp()
        Notify.init(ApplicationProvider.getApplicationContext<Context>())
        // With the tour marked done its overlay does not cover the pages; only the tour test turns
        // it back on.
        Prefs.set("talvelor-tour-done", true)
        // ShopStore is shared state, and the bell test sets openSection, so it is cleared here.
        ShopStore.openSection = null
    }

    private fun owner() = TestStub.signIn("owner@shop.example", "owner123")
    /**
     * True when at least one node shows the text. Unlike onNodeWithText, this does not fail when
     * no node or several nodes match.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    // The store's own coroutines run on the main looper, which waiting alone does not turn.
    private fun until(cond: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); cond() }
    private fun waitFor(text: String) = until { shown(text) }
    /**
     * Clicks the first matching node, or the last one when last is set. The scroll is tried and
     * its failure ignored, because nodes outside a scrolling container cannot be scrolled to.
     */
    private fun tap(text: String, last: Boolean = false) = compose.onAllNodesWithText(text).let { if (last) it.onLast() else it.onFirst() }
        .also { runCatching { it.performScrollTo() } }.performClick()
    /**
     * Text inputs in layout order, so each index depends on the order of fields in the open form.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    private fun accounts() = server.records("x_talvelor_account")

    @Test fun overviewCountsTodaysOrders() {
        TestStub.payShop()
        owner()
        compose.setContent { OverviewPage {} }
        // The seeded data gives 4 orders today, and the count must reach 5 once create adds one.
        waitFor("Orders today"); waitFor("4"); waitFor("Active")
        runBlocking { ShopStore.create("55") }
        waitFor("5")
    }

    @Test fun reportsCountOrdersOver7_14Or30Days() {
        // The create_date written below uses the same UTC yyyy-MM-dd HH:mm:ss form as the other
        // server timestamps.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        for (days in listOf(10, 20)) {   // besides the 6 seeded orders of the last 5 days
            // create_date is set by a separate write after create, which backdates the order by
            // the given number of days.
            val id = server.create("x_talvelor_order", mapOf("x_name" to "9$days", "x_account_id" to 3))
            server.write("x_talvelor_order", id, mapOf("create_date" to utc.format(Date(System.currentTimeMillis() - days * 86_400_000L))))
        }
        owner()
        compose.setContent { ReportsPage() }
        // There are 6 seeded orders in the last 5 days, plus orders 10 and 20 days old. So the
        // counts are 7 for 14 days, 6 for 7 days and 8 for 30 days.
        waitFor("Orders by day"); waitFor("7")   // 14 days
        tap("7 days"); waitFor("6")
        tap("30 days"); waitFor("8")
    }

    @Test fun switchingBranchReloadsTheData() {
        // This order belongs to branch 4 only, so the head office still lists 4 orders, and after
        // the switch the list must be exactly this one.
        server.create("x_talvelor_order", mapOf("x_name" to "401", "x_account_id" to 4))
        owner()
        assertEquals(4, ShopStore.orders.size)
        compose.setContent { BranchSwitcher() }
        tap("Change"); tap("Talvelor Test Cafe - Corniche")
        until { ShopStore.account.id == 4 && ShopStore.orders.map { it.number } == listOf("401") }
        // The chosen branch is kept in Prefs under talvelor-branch.
        assertEquals(4, Prefs.int("talvelor-branch"))
    }

    @Test fun addsABranchRenamesItAndOpensIt() {
        owner()
        compose.setContent { BranchesPage() }
        tap("Add branch")
        field(0).performTextInput("Olaya")
        tap("Add branch", last = true)
        // Three Edit buttons means the head office, branch 4 and the new branch are all listed.
        // The new one is third, hence index 2 below.
        until { !shown("New branch") && compose.onAllNodesWithText("Edit").fetchSemanticsNodes().size == 3 }   // listed after the reload
        val id = Field.int(accounts().first { it["x_shop"] == "Olaya" }["id"])
        compose.onAllNodesWithText("Edit")[2].performScrollTo().performClick()
        field(0).performTextClearance(); field(0).performTextInput("Olaya Mall")
        tap("Save", last = true)   // the form's, not the brand card's
        until { server.record("x_talvelor_account", id)["x_shop"] == "Olaya Mall" }
        until { !shown("Edit branch") && ShopStore.branchList.any { it.shop == "Olaya Mall" } }   // the form closed after the reload
        compose.onAllNodesWithText("Open")[2].performScrollTo().performClick()
        until { ShopStore.account.id == id }
    }

    @Test fun anEmptyBranchNameIsRefused() {
        owner()
        val before = accounts().size
        compose.setContent { BranchesPage() }
        tap("Add branch")
        tap("Add branch", last = true)
        // An empty name must show the prompt and create no account record.
        waitFor("Enter the branch name")
        assertEquals(before, accounts().size)
    }

    @Test fun theBranchBrandPolicyIsSaved() {
        owner()
        compose.setContent { BranchesPage() }
        // Choosing Branch manager too and saving sets x_branch_brand_edit on the head office,
        // account 3.
        tap("Branch manager too"); tap("Save")
        until { Field.bool(server.record("x_talvelor_account", 3)["x_branch_brand_edit"]) }
        until { runCatching { compose.onNodeWithText("Save").assertIsEnabled() }.isSuccess }   // the reload is over
        // The two options exclude each other: saving Same look for all must set x_brand_shared and
        // clear x_branch_brand_edit.
        tap("Same look for all"); tap("Save")
        until { Field.bool(server.record("x_talvelor_account", 3)["x_brand_shared"]) }
        assertTrue(!Field.bool(server.record("x_talvelor_account", 3)["x_branch_brand_edit"]))
    }

    @Test fun addsAMemberAndSendsThemAPasswordLink() {
        owner()
        compose.setContent { TeamPage() }
        waitFor("Khalid Cashier")
        tap("Add user")
        field(0).performTextInput("Sara Staff"); field(1).performTextInput("sara@shop.example")
        tap("Add and send invite")
        until { server.records("x_talvelor_member").any { it["x_email"] == "sara@shop.example" } }
        until { !shown("New user") && shown("Sara Staff") }   // the form closed, the card listed
        // Mails are matched in mail.mail by recipient and subject, and exactly one of each kind is
        // expected.
        fun mails(kind: String) = server.records("mail.mail").count { it["email_to"] == "sara@shop.example" && it["subject"] == kind }
        assertEquals(1, mails("invite"))
        tap("Password link", last = true)
        until { mails("password") == 1 }
    }

    @Test fun disablesAMemberAndEnablesThemAgain() {
        owner()
        compose.setContent { TeamPage() }
        waitFor("Khalid Cashier")
        compose.onAllNodesWithText("Disable")[1].performScrollTo().performClick()   // Mona, Khalid
        tap("Disable", last = true)                                                  // the confirmation
        // Member 3 is the one disabled, and Enable on the same card must set it back to active.
        until { server.record("x_talvelor_member", 3)["x_status"] == "disabled" }
        waitFor("Enable"); tap("Enable")
        until { server.record("x_talvelor_member", 3)["x_status"] == "active" }
    }

    @Test fun theBellMarksNoticesSeenAndOpensTheNoticesSection() {
        owner()
        runBlocking { NoticeCenter.load(true) }
        // Two notices are unread, and the bell shows that count as its label, which is why the
        // test taps "2".
        assertEquals(2, NoticeCenter.unread)
        compose.setContent { HomeBell() }
        tap("2")
        waitFor("Support answered your chat"); tap("New reply")
        until { ShopStore.openSection == AppSection.Support }
        until { NoticeCenter.unread == 0 }
        // x_notices_seen on user 4 must have been stamped within the last minute, that is, by this
        // visit.
        until { Field.date(server.record("res.users", 4)["x_notices_seen"])!!.time > System.currentTimeMillis() - 60_000 }
    }

    @Test fun tabsAndTheMoreMenuOnAPhone() {
        owner()
        compose.setContent { HomeView(HomeMode.Dashboard) }
        waitFor("Welcome 👋")
        // A section without a tab opens under More.
        assertFalse(shown("Your subscription"))
        tap("Account & subscription"); waitFor("Your subscription")
        tap("Reports"); waitFor("Orders by day")
        // On a phone More holds the remaining entries, and Open cashier must set the start choice
        // to Cashier.
        tap("More"); tap("Open cashier")
        assertEquals(StartChoice.Cashier, ShopStore.choice)
        tap("Team"); waitFor("Add user")
    }

    /**
     * A 1024 by 768 dp screen gives the wide layout with a sidebar instead of tabs.
     */
    @Test @Config(qualifiers = "w1024dp-h768dp")
    fun theSidebarListsOnlyTheSectionsThisLoginMayOpen() {
        TestStub.signIn("manager@shop.example", "manager123")   // no branding or billing rights
        compose.setContent { HomeView(HomeMode.Dashboard) }
        waitFor("Welcome 👋")
        // Branding must be hidden for this login while Reports and Branches stay listed.
        assertTrue(shown("Reports") && shown("Branches") && !shown("Branding"))
        tap("Team"); waitFor("Add user")
    }

    @Test fun theTourShowsOnceAndIsRememberedWhenItEnds() {
        Prefs.set("talvelor-tour-done", false)
        owner()
        compose.setContent { HomeView(HomeMode.Dashboard) }
        waitFor("Welcome to your shop’s dashboard")
        // Skip ends the tour from any step. Only once the overlay has closed is talvelor-tour-done
        // expected to be true.
        tap("Next"); tap("Skip")
        until { !shown("Skip") }
        assertTrue(Prefs.bool("talvelor-tour-done"))
    }
}
