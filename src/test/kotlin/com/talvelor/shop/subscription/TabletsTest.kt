/*
 * Exercises the tablets block (ShopTabletsSection) for the seeded owner: ordering more tablets,
 * picking monthly parts, confirming a delivery drop on the map, and asking to cancel and then
 * withdrawing. setUp signs in, composes the block inside a scrolling Column and waits for order
 * TAB-0001, so every test starts with that order shown. Each test acts through the UI, then reads
 * the tablet order or drop record from the ShopServer to confirm the change was written. For the
 * map, the test plays the web page's side by calling the RN bridge object on a WebView that it
 * finds in the dialog window.
 */
package com.talvelor.shop.subscription

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Field
import com.talvelor.shop.screens.ShopTabletsSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.ShopServer

/** The overview's tablets block as the seeded owner: order TAB-0001 is new and unpaid,
 *  with one confirmed and one open drop. */
@RunWith(RobolectricTestRunner::class)
class TabletsTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("owner@shop.example", "owner123")
        compose.setContent { Column(Modifier.verticalScroll(rememberScrollState())) { ShopTabletsSection() } }
        waitFor("Tablet order TAB-0001")
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Reads a tablet order record by id; the !! makes a missing record fail the test at once.
     */
    private fun order(id: Int) = server.record("x_talvelor_tablet_order", id)!!

    @Test fun ordersTwoTabletsAndSeesTheOrder() {
        // The first Order tablets node opens the order form; a later one submits it.
        compose.onAllNodesWithText("Order tablets")[0].performClick()
        // One press of More takes the quantity to 2, which the form then shows.
        compose.onNodeWithContentDescription("More").performClick()
        waitFor("Tablets: 2")
        // Several Order tablets nodes exist now, so the last one, at size minus 1, is pressed to
        // submit.
        compose.onAllNodesWithText("Order tablets").fetchSemanticsNodes().size.let { compose.onAllNodesWithText("Order tablets")[it - 1].performClick() }
        // The new order appears as TAB-0004 and is read back as record 4.
        waitFor("Tablet order TAB-0004")
        val o = order(4)
        assertEquals(2L, (o["x_qty"] as Number).toLong())
        assertEquals("tablet", o["x_kind"])
        // Account id 3 ties the new order to the signed-in owner.
        assertEquals(3, (o["x_account_id"] as Number).toInt())
    }

    @Test fun choosesSixMonthlyPartsForAnUnpaidOrder() {
        // The test waits for the unpaid order's pay block before choosing a split.
        waitFor("Pay now")
        click("6 months")
        // No confirm step follows the choice, so the test polls the server until order 1 stores 6
        // as its x_pay_months.
        compose.waitUntil(10_000) { Field.int(order(1)["x_pay_months"]) == 6 }
    }

    @Test fun confirmsADeliveryLocationOnTheMap() {
        // Set opens the sheet for the open drop, which is record 2 in the checks below.
        click("Set")
        waitFor("Confirm delivery location")
        // The map's WebView sits in the dialog's own window, outside the Compose tree, so it is
        // looked up through the window manager's root views.
        compose.waitUntil(10_000) { webView() != null }
        val map = webView()!!
        // ready is sent first, then tap places the pin at these coordinates.
        send(map, "ready", "{}")
        send(map, "tap", """{"lat":26.43,"lng":50.1}""")
        // Fields are counted afresh here; the last three are the sheet's address, receiver and
        // phone fields, after any fields beneath the sheet.
        compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size.let { n ->
            compose.onAllNodes(hasSetTextAction())[n - 3].performTextReplacement("Gate 2, Corniche Rd")
            compose.onAllNodes(hasSetTextAction())[n - 2].performTextReplacement("Sara")
            compose.onAllNodes(hasSetTextAction())[n - 1].performTextReplacement("0501112222")
        }
        click("Confirm delivery location")
        // Confirming is written asynchronously, so the test polls until drop 2 is marked
        // confirmed.
        compose.waitUntil(10_000) { server.record("x_talvelor_tablet_drop", 2)!!["x_confirmed"] == true }
        val d = server.record("x_talvelor_tablet_drop", 2)!!
        // The stored latitude must be the tapped one, within 1e-9.
        assertEquals(26.43, (d["x_lat"] as Number).toDouble(), 1e-9)
        assertEquals("Gate 2, Corniche Rd", d["x_address"])
        assertEquals("Sara", d["x_receiver"])
        assertEquals("0501112222", d["x_phone"])
    }

    @Test fun asksToCancelAnOrderThenWithdrawsTheRequest() {
        click("Ask to cancel the order")
        // Field 0 is the reason box that the cancel button opened.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Ordered too many")
        click("Send the cancel request")
        // The button turns into Withdraw once the request is stored.
        waitFor("Withdraw the cancel request")
        assertTrue(order(1)["x_cancel_req"] == true)
        assertEquals("Ordered too many", order(1)["x_cancel_reason"])
        click("Withdraw the cancel request")
        waitFor("Ask to cancel the order")
        // Comparing with == true lets the check pass whether the flag was cleared to false or
        // removed.
        assertFalse(order(1)["x_cancel_req"] == true)
    }

    /** The map page's part, played through the "RN" bridge as in MapWebTest. */
    private fun send(web: WebView, kind: String, json: String) {
        // The shadow hands the bridge object back untyped, so its on(String, String) method is
        // found and called by reflection.
        val rn = shadowOf(web).getJavascriptInterface("RN")
        rn.javaClass.getMethod("on", String::class.java, String::class.java).invoke(rn, kind, json)
        // The main looper is idled to run what the call posted, then Compose is allowed to settle
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /** The sheet's map, in the dialog window it opens. */
    private fun webView(): WebView? {
        // WindowManagerGlobal is a hidden framework class that holds the root view of every
        // window, so it is reached by reflection.
        val g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = g.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<View>
        // A depth-first search that returns the first WebView in a view's subtree.
        fun find(v: View): WebView? = when (v) {
            is WebView -> v
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Returns null until the dialog's WebView exists, which is what the caller's waitUntil
        // polls on.
        return roots.firstNotNullOfOrNull { find(it) }
    }
}
