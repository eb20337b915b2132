/*
 * Covers support chat from both sides (the shop's pages and the staff desk), along with urgent
 * help and the help topic search, all against records in TestStub.server. The rule hosts a
 * ComponentActivity, so attachment picking and started viewers go through that activity's shadow.
 * setContent can run only once per test, so tests that change roles sign in as the other user and
 * then flip a mutableStateOf flag that recomposes a different view. Most checks poll with
 * waitUntil, either for visible text or for a ticket or chat record. Related ids are read through
 * num, because they can come back as plain numbers or as lists.
 */
package com.talvelor.shop.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollTo
import com.talvelor.shop.TestStub
import com.talvelor.shop.admin.AdminStore
import com.talvelor.shop.admin.MessagesAdminPage
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.screens.HelpPage
import com.talvelor.shop.screens.SupportChatView
import com.talvelor.shop.screens.SupportPage
import com.talvelor.shop.screens.TeamAlertWatch
import com.talvelor.shop.ui.NavHost
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Support chat, urgent help and help topics, through the pages against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SupportTest {
    /**
     * An activity-backed rule, so receiveResult can answer the attachment picker and the
     * activity's contentResolver can serve the picked file.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * A getter, so each use reads TestStub.server after setUp has run.
     */
    private val server get() = TestStub.server

    @Before fun setUp() { TestStub.setUp() }

    private fun owner() = TestStub.signIn("owner@shop.example", "owner123")
    private fun admin() = TestStub.signIn("admin@shop.example", "admin123")
    /**
     * Finds a text field by text it shows, such as its hint, matched as a substring; more than one
     * match fails the lookup.
     */
    private fun field(ph: String) = rule.onNode(hasSetTextAction() and hasText(ph, substring = true))
    /**
     * Substring match, so labels with extra words around them still count.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(8_000) { shows(text) }
    private fun ticket(id: Int) = server.record("x_talvelor_ticket", id)
    /**
     * A related id can come back as a number or as a list whose first item is the id; either gives
     * an Int, and anything else gives null.
     */
    private fun num(v: Any?) = (v as? Number)?.toInt() ?: (v as? List<*>)?.firstOrNull()?.let { (it as Number).toInt() }

    @Test fun newMessageWithAttachmentIsFoundInMyConversations() {
        owner()
        rule.setContent { NavHost { SupportPage() } }
        rule.onNodeWithText("Attach a file").performScrollTo().performClick()
        val uri = Uri.parse("content://files.test/receipt.txt")
        // Registers bytes for this URI, so the page can read the file it is handed as if the file
        // had been picked.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream("printer log".toByteArray()))
        val shadow = shadowOf(rule.activity)
        // Answers the picker's pending request with RESULT_OK and the URI, as the system picker
        // would.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.onNodeWithText("receipt.txt").assertExists()
        field("e.g. payment issue").performTextInput("Printer jam")
        field("Describe the matter").performTextInput("The receipt printer jams.")
        rule.onNodeWithText("Send message").performScrollTo().performClick()

        // The ticket title gets a [Help] prefix before the typed subject.
        rule.waitUntil(8_000) { server.records("x_talvelor_ticket").any { it["x_name"] == "[Help] Printer jam" } }
        waitFor("Back")                                            // the new chat opened
        // The newest ticket record is taken to be the one just sent.
        val t = server.records("x_talvelor_ticket").last()
        val files = server.records("x_talvelor_chat").filter { num(it["x_ticket_id"]) == num(t["id"]) }
        // There must be exactly one chat row for the new ticket, and it carries the file name.
        assertEquals("receipt.txt", files.single()["x_file_name"])
        rule.onNodeWithText("receipt.txt").performClick()          // the attachment opens in a viewer
        // Each pass takes the next started intent, so the wait ends on a view intent for the
        // attachment.
        rule.waitUntil(8_000) { shadowOf(rule.activity).nextStartedActivity?.action == Intent.ACTION_VIEW }
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("[Help] Printer jam").assertExists()   // in my conversations
    }

    @Test fun anEmptyMessageIsRefused() {
        owner()
        // The count is taken before composing, so the refusal is shown by the absence of any new
        // ticket.
        val before = server.records("x_talvelor_ticket").size
        rule.setContent { NavHost { SupportPage() } }
        field("e.g. payment issue").performTextInput("Only a title")
        // A body made only of spaces counts as empty.
        field("Describe the matter").performTextInput("   ")
        rule.onNodeWithText("Send message").performScrollTo().performClick()
        rule.onNodeWithText("Please write your message").assertExists()
        assertEquals(before, server.records("x_talvelor_ticket").size)
    }

    @Test fun staffReplyIsReadByTheShop() {
        admin()
        // Because the flag is read inside key, flipping it discards the chat view and builds it
        // fresh with the other role.
        var staff by mutableStateOf(true)
        rule.setContent { key(staff) { SupportChatView(1, isStaff = staff) } }
        waitFor("It stopped after the last update.")
        field("Write a message").performTextInput("Fixed in version 1.2.1")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitUntil(8_000) { server.records("x_talvelor_chat").any { it["x_name"] == "Fixed in version 1.2.1" } }
        // A staff reply marks the ticket unread for the shop.
        assertEquals(true, ticket(1)["x_unread_shop"])

        // The owner is signed in before the flag flips, so the rebuilt view loads as the shop.
        owner(); staff = false
        waitFor("Fixed in version 1.2.1")
        // Once the shop has seen the reply, the unread flag is cleared.
        rule.waitUntil(8_000) { ticket(1)["x_unread_shop"] == false }
    }

    @Test fun myMessageIsEditedThenDeleted() {
        owner()
        rule.setContent { SupportChatView(1) }
        waitFor("It stopped after the last update.")
        // A long press on the message opens its actions.
        rule.onNodeWithText("It stopped after the last update.").performTouchInput { longClick() }
        rule.onNodeWithText("Edit").performClick()
        rule.onNode(hasSetTextAction() and hasText("It stopped after the last update.")).performTextReplacement("It stopped after the update.")
        rule.onNodeWithText("Save").performClick()
        waitFor("edited")
        // Chat record 1 holds the message shown first, now with the edited text.
        assertEquals("It stopped after the update.", server.record("x_talvelor_chat", 1)["x_name"])

        rule.onNodeWithText("It stopped after the update.").performTouchInput { longClick() }
        rule.onNodeWithText("Delete").performClick()
        // Two Delete nodes exist now, the menu item and the dialog's button; the last one
        // confirms.
        rule.onAllNodesWithText("Delete").onLast().performClick()    // confirm
        waitFor("Message deleted")
        // Deleting sets x_deleted, and the row stays readable.
        assertEquals(true, server.record("x_talvelor_chat", 1)["x_deleted"])
    }

    @Test fun aClosedChatIsRated() {
        owner()
        // Ticket 2 is a closed chat, so the rating prompt shows.
        rule.setContent { SupportChatView(2) }
        waitFor("How was our support?")
        rule.onNodeWithContentDescription("4 stars").performClick()
        rule.onNodeWithText("Send rating").performScrollTo().performClick()
        waitFor("Thanks for rating us")
        // The rating is stored as the 4 stars chosen.
        assertEquals(4, num(ticket(2)["x_rating"]))
    }

    @Test fun deskClaimsClosesAndReopens() {
        admin()
        rule.setContent { SupportChatView(1, isStaff = true) }
        waitFor("Take it")
        rule.onNodeWithText("Take it").performClick()
        waitFor("You have it")
        // x_claim_uid must equal 2, the signed-in admin's id.
        assertEquals(2, num(ticket(1)["x_claim_uid"]))
        rule.onNodeWithText("Close").performClick()
        waitFor("Reopen")
        assertEquals("closed", ticket(1)["x_status"])
        rule.onNodeWithText("Reopen").performClick()
        // Reopening is checked on the server only, by status open.
        rule.waitUntil(8_000) { ticket(1)["x_status"] == "open" }
    }

    @Test fun deskCallsATeammateWithARing() {
        admin()
        rule.setContent { SupportChatView(1, isStaff = true) }
        waitFor("Call a teammate")
        rule.onNodeWithText("Call a teammate").performClick()
        waitFor("Second Admin")
        rule.onNodeWithText("Ring").performClick()
        waitFor("Ringing Second Admin now")
        // Ringing stores the teammate's uid, 9, and marks the call urgent.
        assertEquals(9, num(ticket(1)["x_call_uid"]))
        assertEquals(true, ticket(1)["x_call_urgent"])
    }

    @Test fun messagesOpensAChatAtTheDeskAndStartsOneWithAPickedShop() {
        admin()
        // Admin data is loaded with blocking before the page composes.
        runBlocking { AdminStore.load() }
        rule.setContent { NavHost { MessagesAdminPage() } }
        waitFor("QR code not showing")
        // With a substring match, index 0 is the first row carrying this title.
        rule.onAllNodesWithText("QR code not showing", substring = true)[0].performClick()
        waitFor("Take it")                                         // the staff chat with its desk
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("New chat with a shop").performClick()
        rule.onNodeWithText("Choose a shop").performClick()
        waitFor("Search shop name")
        // The last node with the shop's name is picked from the searchable list.
        rule.onAllNodesWithText("Huda Bakery").onLast().performScrollTo().performClick()
        field("e.g. A new Qamar update").performTextInput("Your new tablet")
        // The message body is the last text field on the form.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("It ships today.")
        rule.onNodeWithText("Start chat").performClick()
        // The new ticket must carry the typed title and be linked to account 5, the shop that was
        // picked.
        rule.waitUntil(8_000) { server.records("x_talvelor_ticket").any { it["x_name"] == "Your new tablet" && num(it["x_account_id"]) == 5 } }
        waitFor("Take it")
    }

    @Test fun urgentHelpRingsTheAdminUntilAcknowledged() {
        owner()
        var isAdmin by mutableStateOf(false)
        // The flag swaps the shop's support page for the admin's alert watch, without a second
        // setContent.
        rule.setContent { if (isAdmin) TeamAlertWatch() else NavHost { SupportPage() } }
        rule.onNodeWithText("Get urgent help").performScrollTo().performClick()
        // The field is found by the start of its hint text.
        field("The cashier won").performTextInput("Cashier frozen")
        rule.onNodeWithText("Ring the team").performScrollTo().performClick()
        rule.waitUntil(8_000) { server.records("x_talvelor_ticket").any { it["x_message"] == "Cashier frozen" } }
        val t = server.records("x_talvelor_ticket").last()
        // Urgent help creates a ticket flagged urgent.
        assertEquals(true, t["x_urgent"])

        admin(); isAdmin = true
        waitFor("open chat")
        rule.onNodeWithText("open chat", substring = true).performClick()
        // Opening the chat must dismiss the alert and show the shop's message.
        rule.waitUntil(8_000) { !shows("open chat") && shows("Cashier frozen") }
        assertTrue(ticket(num(t["id"])!!)["x_ack_at"].toString().isNotEmpty())
    }

    @Test fun helpIsSearchedInArabicAndEnglish() {
        rule.setContent { NavHost { HelpPage() } }
        // Only one text field is on the help page, so onNode finds it without further matching.
        rule.onNode(hasSetTextAction()).performTextInput("invoice")
        rule.onNodeWithText("Invoices and paying").assertExists()
        // Topics that don't match the search are filtered out.
        assertTrue(!shows("Customer screen look"))

        // Switches the app's language before the second search.
        Lang.set(true)
        rule.onNode(hasSetTextAction()).performTextReplacement("التجربه")   // ه for ة still finds it
        rule.onNodeWithText("التجربة المجانية").performClick()
        rule.onNodeWithText("افتح الاشتراك").performScrollTo().performClick()
        // The topic's action opens the invoices section by setting ShopStore.openSection.
        assertEquals(AppSection.Invoices, ShopStore.openSection)
    }
}
