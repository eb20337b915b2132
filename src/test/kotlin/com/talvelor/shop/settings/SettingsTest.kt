/*
 * Compose tests of SettingsPage inside NavHost against TestStub's ShopServer, signed in as one of
 * several seeded logins. setUp resets the server and signs out, so no session carries over from an
 * earlier case. click scrolls to the i-th node with a text and clicks it, and type replaces the
 * text of the i-th text field in the order its comment lists. Each test acts through the UI, then
 * checks Lang, Prefs, ShopStore or the server record the action should have changed.
 */
package com.talvelor.shop.settings

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.talvelor.shop.TestStub
import com.talvelor.shop.admin.AdminMoreView
import com.talvelor.shop.core.Keychain
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.screens.SettingsPage
import com.talvelor.shop.ui.NavHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.ShopServer

/** The settings page against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    /**
     * Signing out after the reset clears any session an earlier test left in ShopStore.
     */
    @Before fun setUp() { server = TestStub.setUp(); runBlocking { ShopStore.signOut() } }

    private fun open(login: String, password: String) {
        TestStub.signIn(login, password)
        compose.setContent { NavHost { SettingsPage() } }
    }
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls the node into view before clicking it, because the page is longer than the screen.
     */
    private fun click(text: String, i: Int = 0) = compose.onAllNodesWithText(text)[i].performScrollTo().performClick()
    /** The page's text fields: name, email, mobile, shop, address, then the three passwords. */
    private fun type(i: Int, text: String) = compose.onAllNodes(hasSetTextAction())[i].performScrollTo().performTextReplacement(text)

    @Test fun switchesToArabicAndBack() {
        open("owner@shop.example", "owner123")
        // The language is switched by tapping its own name, and the heading then appears in the
        // chosen language.
        click("العربية")
        waitFor("لغة التطبيق")
        assertTrue(Lang.isArabic)
        click("English")
        waitFor("App language")
        // English is stored as en under talvelor-lang.
        assertEquals("en", Prefs.str("talvelor-lang"))
    }

    @Test fun showsBothLanguagesOnTheCashier() {
        open("owner@shop.example", "owner123")
        // onNode needs exactly one match, so the page must have a single toggle. Once it is on, c
        // joins the Arabic and English texts with a middle dot.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        assertTrue(Lang.bothOnCashier)
        assertEquals("جاهز · Ready", Lang.c("جاهز", "Ready"))
    }

    @Test fun savesWhatOpensFirst() {
        open("owner@shop.example", "owner123")
        // The start choice is stored under talvelor-start as the lowercase word dashboard.
        click("Dashboard")
        assertEquals("dashboard", Prefs.str("talvelor-start"))
    }

    @Test fun theAdminReachesTheSamePageFromMore() {
        TestStub.signIn("admin@shop.example", "admin123")
        compose.setContent { NavHost { AdminMoreView() } }
        click("Settings")
        // For the admin, Settings offers an admin start option, which is kept in
        // ShopStore.startDefault as admin.
        click("Jaras admin")
        assertEquals("admin", ShopStore.startDefault)
    }

    @Test fun switchesModeNowOrAsksEachTime() {
        open("owner@shop.example", "owner123")
        // Index 1 picks the second node with that text. Choosing Ask me each time must reset the
        // choice to null.
        click("Cashier", 1)
        assertEquals(StartChoice.Cashier, ShopStore.choice)
        click("Ask me each time I open the app")
        assertNull(ShopStore.choice)
    }

    @Test fun setsTheDeviceRole() {
        open("owner@shop.example", "owner123")
        // Two devices reveals the role options, and Customer screen stores display under
        // talvelor-role.
        click("Two devices"); click("Customer screen")
        waitFor("Saved ✓")
        assertEquals("display", Prefs.str("talvelor-role"))
        assertTrue(ShopStore.isDisplay)
    }

    @Test fun savesMyDetails() {
        open("owner@shop.example", "owner123")
        // Index 0 is the name field and index 2 the mobile. After saving, the name must be on the
        // server record and the mobile in ShopStore.account.
        type(0, "Omar Saleh"); type(2, "0500000009")
        click("Save")
        waitFor("Saved ✓")
        assertEquals("Omar Saleh", server.record("x_talvelor_account", 3)["x_name"])
        assertEquals("0500000009", ShopStore.account.phone)
    }

    @Test fun changesThePasswordAndSignsInWithTheNewOne() {
        open("owner@shop.example", "owner123")
        // Fields 5 to 7 hold the three passwords. A wrong current password must be refused before
        // the right one succeeds, and a new sign-in with the new password must reach account 3.
        type(5, "wrong"); type(6, "cafe4567"); type(7, "cafe4567")
        click("Change password", 1)
        waitFor("Your current password is wrong")
        type(5, "owner123"); click("Change password", 1)
        waitFor("Password changed ✓")
        runBlocking { ShopStore.signOut() }
        TestStub.signIn("owner@shop.example", "cafe4567")
        assertEquals(3, ShopStore.accountId)
    }

    @Test fun savesTheStoreDetails() {
        open("owner@shop.example", "owner123")
        // Fields 3 and 4 are the shop and the address. The shop is read back from ShopStore and
        // the address from the server record.
        type(3, "Test Cafe Two"); type(4, "Prince Turki St")
        click("Save store details")
        waitFor("Saved ✓")
        assertEquals("Test Cafe Two", ShopStore.account.shop)
        assertEquals("Prince Turki St", server.record("x_talvelor_account", 3)["x_address"])
    }

    @Test fun savesARating() {
        open("manager@shop.example", "manager123")
        click("Rate the Jaras app")
        // Matches clickable nodes without text, such as icon buttons. Inside the dialog the fourth
        // such node is clicked, and the saved rating must be 4.
        val noText = SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config }
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()) and noText)[3].performClick()
        // The comment box is taken as the last text input in the tree.
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement("Quick to set up")
        click("Send rating")
        compose.waitUntil(10_000) { server.records("x_talvelor_review").any { it["x_name"] == "Quick to set up" } }
        // The rating is compared as a Long because the record may hold any Number type.
        assertEquals(4L, (server.records("x_talvelor_review").first { it["x_name"] == "Quick to set up" }["x_rating"] as Number).toLong())
    }

    @Test fun opensThePrivacyPolicy() {
        open("owner@shop.example", "owner123")
        click("Privacy policy")
        waitFor("What we keep")
    }

    @Test fun signingOutForgetsTheLoginAndTheDeviceRole() {
        // The display role is saved before sign-in, so the test can check that signing out resets
        // it to an empty string.
        ShopStore.saveRole("display")
        open("owner@shop.example", "owner123")
        click("Sign out")
        // The second Sign out node is the confirmation's button.
        compose.onAllNodesWithText("Sign out")[1].performClick()
        compose.waitUntil(10_000) { ShopStore.phase == Phase.SignedOut }
        assertEquals("", Prefs.str("talvelor-role"))
        assertNull(Keychain.load())
    }

    @Test fun deletingTheStaffLoginFilesATicketAndSignsOut() {
        open("cashier@shop.example", "cashier123")
        click("Delete account")
        // Deleting a staff login must sign out, file a ticket named with a tag and the login, and
        // turn off keepSignedIn.
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(10_000) { ShopStore.phase == Phase.SignedOut }
        assertTrue(server.records("x_talvelor_ticket").any { it["x_name"] == "[Delete account] cashier@shop.example" })
        assertFalse(ShopStore.keepSignedIn)
    }
}
