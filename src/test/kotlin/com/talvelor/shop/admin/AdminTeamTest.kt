/*
 * Exercises the admin console's status, field-visit, sales-team and hiring screens under
 * Robolectric, reading the server's records afterwards to confirm each write. Before any content
 * is set, setUp resets the server and singletons through TestStub, signs in as the seeded admin
 * and loads AdminStore. The helpers match nodes by exact text or by an editable-text action and
 * poll for up to 10 s. clickLast presses the last node with a given text, which is how a
 * confirmation dialog's button is reached when it repeats the text of the button that opened the
 * dialog.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Field
import com.talvelor.shop.ui.NavHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.ShopServer
import java.util.Date

/** System status, field visits, the sales team and hiring as the seeded
 *  service admin against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdminTeamTest {
    /**
     * The rule allows one setContent per test, so forms that must reopen in edit mode are switched
     * through state inside it.
     */
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    /**
     * Runs before each test: server and singleton reset, admin sign-in, then AdminStore.load under
     * that session.
     */
    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("admin@shop.example", "admin123")
        runBlocking { AdminStore.load() }
    }

    private fun until(check: () -> Boolean) = compose.waitUntil(10_000, check)
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = until { shown(text) }
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    /**
     * How many nodes show exactly this text; clickLast uses it to find the last index.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun click(text: String, index: Int = 0) {
        // The click action itself: the node may sit below the fold of the page's scroll.
        compose.onAllNodesWithText(text)[index].performSemanticsAction(SemanticsActions.OnClick)
    }
    /**
     * Clicks the last matching node, for example the dialog's Delete after the form's own Delete.
     */
    private fun clickLast(text: String) = click(text, count(text) - 1)
    /**
     * Finds a visit by name on the server; it returns null once the visit has been deleted.
     */
    private fun visit(name: String) = server.records("x_talvelor_proposal").firstOrNull { it["x_name"] == name }

    @Test fun healthChecksShowAProbeDownWhenTheServerAnswers500() {
        // Only the ring page path answers 500, so exactly one probe reports as down.
        server.failPath("/talvelor/ringpage")
        compose.setContent { NavHost { SystemStatusPage() } }
        waitFor("1 system(s) down")
        assertTrue(shown("Down"))
        // The scheduled jobs and the failure counts are listed with them.
        assertTrue(shown("Weekly summary") && shown("Page errors"))
        // Once the failure is cleared, a fresh check must remove the down count.
        server.clearFailures()
        click("Check now")
        until { !shown("1 system(s) down") }
    }

    @Test fun addsEditsAndDeletesAVisitRefusingOneWithoutAName() {
        var open by mutableStateOf(true)
        var editing by mutableStateOf<RProposal?>(null)
        compose.setContent {
            if (open) ProposalFormView(null) { open = false }
            editing?.let { ProposalFormView(it) { editing = null } }
        }
        // Fields: place search, shop name, area, contact, phone, visited by, notes.
        field(2).performTextInput("Qatif")
        // Only the area is filled, so Save is refused with the shop-name prompt.
        click("Save")
        waitFor("Enter the shop name")
        field(1).performTextInput("Rose Cafe")
        click("Save")
        until { !open }
        val made = visit("Rose Cafe")!!
        // The saved visit carries the visitor name Service Admin and today's date in the server's
        // day format.
        assertEquals("Service Admin", made["x_by"])
        assertEquals(Field.day(Date()), made["x_date"])

        // Setting editing reopens the form on the stored visit; field 6 is its notes.
        editing = AdminStore.proposals.first { it.name == "Rose Cafe" }
        waitFor("Edit Rose Cafe")
        field(6).performTextReplacement("Call back Sunday")
        click("Save")
        until { editing == null }
        assertEquals("Call back Sunday", visit("Rose Cafe")!!["x_notes"])

        // The edit form is reopened to reach its Delete: the first Delete asks, and the last one
        // on screen confirms.
        editing = AdminStore.proposals.first { it.name == "Rose Cafe" }
        click("Delete")
        waitFor("Delete Rose Cafe?")
        clickLast("Delete")
        until { visit("Rose Cafe") == null }
    }

    @Test fun quickStatusMarksAVisitAndStampsItsDate() {
        compose.setContent { NavHost { ProposalsPage() } }
        waitFor("Corner Coffee")
        // Filtering by Corner leaves that card on screen and hides Blue Bakery.
        field(0).performTextInput("Corner")
        until { !shown("Blue Bakery") }
        // Pressing the last Interested node marks the visit, and the status change also stamps
        // today's date on it.
        clickLast("Interested")
        until { visit("Corner Coffee")!!["x_status"] == "interested" }
        assertEquals(Field.day(Date()), visit("Corner Coffee")!!["x_date"])
        // A card with a phone shows Map and Edit below Call: touched where they stand on screen.
        compose.onNodeWithText("Map").performScrollTo().performClick()
        // Map hands off to another app: Robolectric records the started intent, whose data must
        // use the geo scheme.
        assertEquals("geo", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data!!.scheme)
        compose.onNodeWithText("Edit").performScrollTo().performClick()
        waitFor("Edit Corner Coffee")
    }

    @Test fun turnsASignedUpVisitIntoAShop() {
        // Marking visit 1 as won and reloading makes its card offer Create shop.
        server.write("x_talvelor_proposal", 1, mapOf("x_status" to "won"))
        runBlocking { AdminStore.load() }
        compose.setContent { NavHost { ProposalsPage() } }
        waitFor("Corner Coffee")
        field(0).performTextInput("Corner")
        until { !shown("Talvelor Test Cafe") }
        click("Create shop")
        waitFor("New shop")
        // The form starts from the visit; the email is what it still needs.
        assertTrue(shown("Corner Coffee") && shown("Faisal"))
        // The new-shop form is prefilled from the visit, so only the email is typed in.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[fields.fetchSemanticsNodes().size - 3].performTextInput("corner@mail.example") // email, phone, notes last
        click("Save")
        until { server.records("x_talvelor_account").any { it["x_shop"] == "Corner Coffee" } }
        val shop = server.records("x_talvelor_account").first { it["x_shop"] == "Corner Coffee" }
        // The phone and location are copied from the visit, and the visit keeps its won status.
        assertEquals("0550000001", shop["x_phone"])
        assertEquals(24.6947, Field.double(shop["x_lat"]), 0.0)
        assertEquals("won", visit("Corner Coffee")!!["x_status"])
    }

    @Test fun paysARepAllOwedCommissions() {
        compose.setContent { NavHost { SalesTeamPage() } }
        waitFor("Sami Sales")
        waitFor("Paid 11.27 SAR")                // the rep's Paid chip offers what is owed
        // Pay opens a confirmation whose Paid button is the last node with that text, after the
        // chip.
        click("Pay")
        waitFor("Confirm payment")
        clickLast("Paid")
        until { server.record("x_jaras_commission", 2)!!["x_status"] == "paid" }
        // Commission 2 must carry today's date as its paid date.
        assertEquals(Field.day(Date()), server.record("x_jaras_commission", 2)!!["x_paid_date"])
        waitFor("Payment recorded")
        until { !shown("Paid 11.27 SAR") }
        assertTrue(!shown("Paid 33.81 SAR"))     // nothing is owed now, so no chip to pay again
    }

    @Test fun voidsACommissionAndTurnsARepOff() {
        compose.setContent { NavHost { SalesTeamPage() } }
        waitFor("Sami Sales")
        // Turning rep account 2 off sets it to disabled and changes the button to Turn on;
        // commission 2 is then voided from its Commission panel.
        click("Turn off")
        until { server.record("x_talvelor_account", 2)!!["x_status"] == "disabled" }
        waitFor("Turn on")
        click("Commission")
        waitFor("Void")
        click("Void")
        until { server.record("x_jaras_commission", 2)!!["x_status"] == "void" }
    }

    @Test fun archivesARep() {
        compose.setContent { NavHost { SalesTeamPage() } }
        waitFor("Sami Sales")
        click("Archive")
        // The confirmation's title names the rep, and its Archive button is the last node with
        // that text.
        waitFor("Archive «Sami Sales»")
        clickLast("Archive")
        until { server.record("x_talvelor_account", 2)!!["x_archived"] == true }
        // An archived rep leaves the team list.
        until { !shown("Sami Sales") }
    }

    @Test fun movesAnApplicationToInterviewWithADateAndPlace() {
        compose.setContent { NavHost { JobsAdminPage() } }
        waitFor("Yousef Ali")
        click("Yousef Ali")
        // Tapping the applicant opens the interview form, whose field 0 is the place.
        waitFor("Save interview")
        field(0).performTextInput("Khobar office")
        click("Save interview")
        // Saving sets application 1 to scheduled, with the place and a non-empty interview time.
        until { server.record(JOB_APP_MODEL, 1)!!["x_status"] == "scheduled" }
        val app = server.record(JOB_APP_MODEL, 1)!!
        assertEquals("Khobar office", app["x_interview_where"])
        assertTrue(Field.str(app["x_interview"]).isNotEmpty())
        // A status tap saves at once.
        clickLast("Hired")
        until { server.record(JOB_APP_MODEL, 1)!!["x_status"] == "hired" }
    }
}
