/*
 * Exercises the cashier station, the customer display and ShopStore polling as the signed-in owner
 * of account 3, with a fresh server per test. Tests act through screen text, or call ShopStore
 * directly inside runBlocking. They then check the server's order rows, found by their x_name
 * receipt number. Several tests rely on the seeded orders: 102 is the only ready one, 103 and 104
 * are open, and 104 is the newest. Writes started from the screen are awaited with
 * compose.waitUntil, while direct ShopStore calls have returned before the assertions that follow
 * them.
 */
package com.talvelor.shop.cashier

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.screens.CashierPage
import com.talvelor.shop.screens.CashierView
import com.talvelor.shop.screens.DisplayView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.ShopServer

/** The cashier station and the customer screen as the owner of the seeded cafe (two
 *  devices), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CashierTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("owner@shop.example", "owner123")
    }

    /**
     * first throws when no order has that name, which fails the test.
     */
    private fun order(name: String) = server.records("x_talvelor_order").first { it["x_name"] == name }
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * A keypad digit can share its text with other nodes, so the first match is scrolled to and
     * clicked.
     */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()

    @Test fun aReceiptNumberAddsTheOrderAndShowsItsQrLinkOnTheCustomerScreen() {
        compose.setContent { CashierView() }
        tap("4"); tap("2"); tap("Add order")
        waitFor("Order 42")
        val token = Field.str(order("42")["x_token"])
        // The customer-screen link is built from the server address, the /r path and the order's
        // token. The token is therefore read from the row first.
        waitFor(server.url() + "/r?t=" + token)
        assertTrue(Field.str(order("42")["x_on_screen"]).isNotEmpty())
    }

    @Test fun anEmptyReceiptNumberAddsNothing() {
        compose.setContent { CashierView() }
        val before = server.records("x_talvelor_order").size
        // The disabled button is still clicked, to show that a click on it adds no order.
        compose.onNodeWithText("Add order").assertIsNotEnabled().performClick()
        // A digit followed by Clear leaves the number empty again.
        tap("4"); tap("Clear"); compose.waitForIdle()
        compose.onNodeWithText("Add order").assertIsNotEnabled()
        assertEquals(before, server.records("x_talvelor_order").size)
    }

    @Test fun readyRingsTheCustomerAndRingAgainRingsOnceMore() {
        compose.setContent { CashierView() }
        tap("Ready · ring")   // the newest open order, 104
        compose.waitUntil(10_000) { order("104")["x_status"] == "ready" }
        // Marking the order ready counts as the first ring, so x_rings is 1.
        assertEquals(1, Field.int(order("104")["x_rings"]))
        waitFor("Ringing the customer for order 104")
        tap("Ring again")
        compose.waitUntil(10_000) { Field.int(order("104")["x_rings"]) == 2 }
    }

    @Test fun pickedUpAndBackToPreparing() {
        compose.setContent { CashierView() }
        tap("Back to preparing")   // 102, the only ready order
        compose.waitUntil(10_000) { order("102")["x_status"] == "preparing" }
        // The status is set back to ready through the store, so Picked up has a ready order to act
        // on.
        runBlocking { ShopStore.set(ShopStore.orders.first { it.number == "102" }, "ready") }
        tap("Picked up")
        compose.waitUntil(10_000) { order("102")["x_status"] == "done" }
        // Both the server row and ShopStore's own list must reach done.
        compose.waitUntil(10_000) { ShopStore.orders.first { it.number == "102" }.status == "done" }
    }

    @Test fun theCustomerScreenShowsTheOrderPutOnScreenAndNeverTheList() {
        compose.setContent { DisplayView() }
        waitFor("104")   // the newest order, not yet scanned
        // Only one order is on screen at a time, so 103 must not appear while 104 shows.
        assertTrue(compose.onAllNodesWithText("103").fetchSemanticsNodes().isEmpty())
        runBlocking {   // the cashier shows 103 again
            ShopStore.showAgain(ShopStore.orders.first { it.number == "103" })
        }
        waitFor("103")
        assertTrue(compose.onAllNodesWithText("104").fetchSemanticsNodes().isEmpty())
        // Showing an order again stamps x_show_at on its row.
        assertTrue(Field.str(order("103")["x_show_at"]).isNotEmpty())
        // Once the shown order is done, the screen falls back to its welcome title.
        runBlocking { ShopStore.set(ShopStore.orders.first { it.number == "103" }, "done") }
        waitFor("Welcome")   // the shop's x_scr_title_en
    }

    @Test fun ordersReadyForTwoMinutesAreRungAgainOnce() = runBlocking {
        val id = server.create("x_talvelor_order", mapOf("x_name" to "700", "x_account_id" to 3))
        server.write("x_talvelor_order", id, mapOf("x_status" to "ready"))   // the first ring
        ShopStore.poll()
        assertFalse(Field.bool(order("700")["x_auto_ring"]))   // ready for less than 2 minutes
        // x_ready_at is written as a UTC timestamp three minutes old, past the two-minute mark, so
        // the next poll rings automatically.
        val before = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            .format(java.util.Date(System.currentTimeMillis() - 3 * 60_000))
        server.write("x_talvelor_order", id, mapOf("x_ready_at" to before))
        ShopStore.poll()
        assertTrue(Field.bool(order("700")["x_auto_ring"]))
        assertEquals(2, Field.int(order("700")["x_rings"]))
        // A third poll adds no ring, since the automatic ring happens once per order, and x_rings
        // stays 2.
        ShopStore.poll()
        assertEquals(2, Field.int(order("700")["x_rings"]))
    }

    @Test fun theStationShowsOrdersFromTheServerAndGoesOfflineWhenItCannotReachIt() {
        compose.setContent { CashierPage() }
        server.create("x_talvelor_order", mapOf("x_name" to "300", "x_account_id" to 3))
        runBlocking { ShopStore.poll() }
        waitFor("300")
        System.setProperty("talvelor.server", "http://127.0.0.1:9")   // nothing answers there
        // Two failed polls come before the offline message is awaited.
        runBlocking { ShopStore.poll(); ShopStore.poll() }
        waitFor("Connection lost. Trying again…")
        System.setProperty("talvelor.server", server.url())
        // Pointing back at the server and polling once more must clear the offline message.
        runBlocking { ShopStore.poll() }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Connection lost. Trying again…").fetchSemanticsNodes().isEmpty() }
    }
}
