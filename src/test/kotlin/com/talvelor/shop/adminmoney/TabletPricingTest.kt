/*
 * Drives the admin console's tablet-order and pricing screens under Robolectric and Compose. It
 * acts only through on-screen text, then checks the records the test server holds. Each test
 * starts from a fresh server and signs in as the admin. It loads AdminStore and the shared
 * TabletOrders before any content is set, so a sheet opened by id finds its order. The helpers
 * poll instead of asserting at once, because the app's writes finish asynchronously. A click
 * always waits for its text to appear, then presses the first match.
 */
package com.talvelor.shop.adminmoney

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talvelor.shop.TestStub
import com.talvelor.shop.admin.AdminStore
import com.talvelor.shop.admin.PricingOffersPage
import com.talvelor.shop.admin.TabletOrderAdminSheet
import com.talvelor.shop.admin.TabletOrdersAdminPage
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.screens.TabletOrders
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stub.ShopServer

/** Tablet and NFC orders, prices and offers of the admin console. */
@RunWith(RobolectricTestRunner::class)
class TabletPricingTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer
    /**
     * One TabletOrders instance is shared by setUp and every sheet. Tests that change a record on
     * the server reload it before composing, so the sheet sees the change.
     */
    private val orders = TabletOrders()

    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("admin@shop.example", "admin123")
        runBlocking { AdminStore.load(); orders.load(null) }
    }

    /**
     * Reads the order row by id. The non-null assertion makes a missing row fail the test at once.
     */
    private fun order(id: Int) = server.record("x_talvelor_tablet_order", id)!!
    /** Waits for [check], letting the main looper and compose run in between (the app's writes
     *  resume on the main thread). */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            // Once the 10-second deadline passes, an unmet condition fails the test instead of
            // hanging it.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 10 s")
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = until { shown(text) }
    private fun click(text: String) {
        waitFor(text)
        // Several nodes can carry the same text, so the first one in tree order gets the click.
        // The click is sent as the OnClick semantics action, not as a touch gesture.
        compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test fun listsOpenOrdersAndAllOfThemOnAsk() {
        compose.setContent { TabletOrdersAdminPage() }
        waitFor("TAB-0002 · Huda Bakery")
        // Before "All" is pressed the page lists only open orders, so the third order must be
        // absent.
        assertTrue(!shown("TAB-0003 · Talvelor Test Cafe"))
        click("All")
        waitFor("TAB-0003 · Talvelor Test Cafe")
        // The NFC stand being prepared has no delivery date yet: the team's to-do.
        assertEquals(1, AdminStore.tabletsToDo)
    }

    @Test fun anOrderGoesFromNewThroughPaymentToDelivered() {
        compose.setContent { TabletOrderAdminSheet(1, orders) {} }
        click("Payment received (transfer)")
        click("Yes")
        until { order(1)["x_status"] == "paid" }
        // Each pair maps a button label to the status string the server row must reach. Each
        // status is awaited before the next click, because every step assumes the previous status.
        for ((label, status) in listOf("Preparing" to "preparing", "On the way" to "shipped", "Delivered" to "delivered")) {
            click(label)
            until { order(1)["x_status"] == status }
        }
        // Recording the transfer also marks invoice 4 paid, the invoice the approve-cancel test
        // voids for the same order.
        assertEquals("paid", server.record("x_talvelor_invoice", 4)!!["x_status"])
    }

    @Test fun setsTheDeliveryDateAndTheNote() {
        compose.setContent { TabletOrderAdminSheet(2, orders) {} }
        click("No date")
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are zero-based in DatePickerDialog, so month 0 is January and the stored string
        // carries month 01.
        picker.updateDate(2030, 0, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { order(2)["x_expected"] == "2030-01-15" }
        // The sheet has one text input, so hasSetTextAction finds the note field without a label.
        compose.onNode(hasSetTextAction()).performTextReplacement("Bring a spare stand")
        click("Save note")
        until { order(2)["x_notes"] == "Bring a spare stand" }
    }

    @Test fun confirmsADeliveryLocation() {
        // Coordinates are written on drop 2 and the orders are reloaded, so the sheet offers a
        // second location to confirm.
        server.write("x_talvelor_tablet_drop", 2, mapOf("x_lat" to 26.29, "x_lng" to 50.21))
        runBlocking { orders.load(null) }
        compose.setContent { TabletOrderAdminSheet(1, orders) {} }
        click("Location 2")
        click("Confirm delivery location")
        until { server.record("x_talvelor_tablet_drop", 2)!!["x_confirmed"] == true }
        waitFor("Locations confirmed 2/2")
    }

    @Test fun approvingACancelRequestVoidsTheDueInvoice() {
        // Seeds a pending cancel request with a reason on order 1. The reload makes the sheet show
        // the approve action.
        server.write("x_talvelor_tablet_order", 1, mapOf("x_cancel_req" to true, "x_cancel_reason" to "Too many"))
        runBlocking { orders.load(null) }
        compose.setContent { TabletOrderAdminSheet(1, orders) {} }
        click("Approve cancel")
        click("Yes")
        until { order(1)["x_status"] == "cancelled" }
        // Approval clears the request flag, and the still-due invoice row is kept with status
        // void.
        assertEquals(false, order(1)["x_cancel_req"])
        assertEquals("void", server.record("x_talvelor_invoice", 4)!!["x_status"])
    }

    @Test fun aFreeNfcStandIsCreatedAndListedAsNfc() {
        compose.setContent { TabletOrdersAdminPage() }
        click("NFC stand")
        click("Huda Bakery")
        click("Create order")
        // The seeded orders end at id 3, so the new order takes id 4 and the next running number.
        waitFor("TAB-0004 · Huda Bakery")
        assertTrue(shown("1 NFC stand(s) · Free"))
        assertEquals("nfc", order(4)["x_kind"])
    }

    @Test fun showsListPricesAndOffersInactiveOnesToo() {
        compose.setContent { PricingOffersPage() }
        waitFor("59 SAR / month · yearly 49 SAR / month")
        waitFor("Old 10%")
        assertTrue(shown("Off"))
    }

    @Test fun aNewPriceIsWhatThePricingRouteGives() {
        compose.setContent { PricingOffersPage() }
        click("Edit prices")
        // The first text input of the edit form holds the monthly price. The yearly figure stays
        // 49 in the expected text.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("65")
        click("Save")
        // Waits on the shared pricing object, so the new value must have come back through the
        // pricing load and not just from the form.
        until { TalvelorPricing.singleM == 65.0 }
        waitFor("65 SAR / month · yearly 49 SAR / month")
    }

    @Test fun anOfferNeedsANameAndGetsARandomCode() {
        compose.setContent { PricingOffersPage() }
        click("New offer")
        // Saving before a name is entered must raise the validation message instead of writing a
        // record.
        click("Save offer")
        waitFor("Enter the offer name")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Spring deal")
        click("Random code")
        click("Save offer")
        until { server.records("x_talvelor_offer").any { it["x_name"] == "Spring deal" } }
        val code = Field.str(server.records("x_talvelor_offer").first { it["x_name"] == "Spring deal" }["x_code"])
        // Eight characters, each an uppercase letter or a digit from 2 to 9. The code is passed as
        // the assertion message, so a failing value gets printed.
        assertTrue(code, code.matches(Regex("[A-Z2-9]{8}")))
        waitFor("Spring deal")
    }

    @Test fun anOfferTurnedOffShowsAsOff() {
        compose.setContent { PricingOffersPage() }
        click("Welcome 20%")
        click("Turn off")
        waitFor("Offer turned off")
        assertEquals(false, server.record("x_talvelor_offer", 1)!!["x_active"])
        click("Close")
        // One inactive offer already showed Off, so two matches mean the turned-off offer now
        // shows it too.
        until { compose.onAllNodesWithText("Off").fetchSemanticsNodes().size == 2 }
    }
}
