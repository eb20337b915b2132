/*
 * Drives the owner's invoices page (InvoicesPage) under Robolectric, against the ShopServer that
 * TestStub.setUp returns before each test. Each test signs in through open, which must run before
 * setContent so the page loads for that login. It then polls with waitFor until the expected text
 * has been composed. The assertions cover what is rendered and what leaves the app: the started
 * view intent for paying, the shared PDF in the cache directory, and the account record the server
 * holds after a code is saved.
 */
package com.talvelor.shop.subscription

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.talvelor.shop.TestStub
import com.talvelor.shop.screens.InvoicesPage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.ShopServer

/** The owner's Subscription page against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class InvoicesTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer
    /**
     * Application context, used to read through Robolectric's shadow the activities that the page
     * starts.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before fun setUp() { server = TestStub.setUp() }

    /**
     * Signs in with the shared test password before composing, so InvoicesPage reads that login's
     * data from its first composition.
     */
    private fun open(login: String) {
        TestStub.signIn(login, "owner123")
        compose.setContent { InvoicesPage() }
    }
    /**
     * Returns once any node shows exactly this text; waitUntil throws after 10 seconds.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun showsThePlanAndTheShopsInvoicesOnly() {
        // Called before open, so the page loads with the paid state already in place; the test
        // then expects an "Active until" line.
        TestStub.payShop()
        open("owner@shop.example")
        // The method reference makes each text a separate wait, so the plan line and all three
        // invoice numbers must each appear.
        listOf("Multiple branches · 2", "INV-0004", "INV-0002", "INV-0001").forEach(::waitFor)
        assertTrue(compose.onAllNodesWithText("Active until", substring = true).fetchSemanticsNodes().isNotEmpty())
        // Another shop's invoice, and a void one, are not listed.
        assertTrue(compose.onAllNodesWithText("INV-0003").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithText("INV-0005").fetchSemanticsNodes().isEmpty())
    }

    @Test fun paysAnInvoiceInTheBrowser() {
        open("owner@shop.example")
        waitFor("INV-0004")
        // Index 0 is the first Pay now button; it is scrolled into view before the click because
        // the list may start with it off screen.
        compose.onAllNodesWithText("Pay now")[0].performScrollTo().performClick()
        // nextStartedActivity removes and returns the intent of the activity the click started.
        val i = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        // The expected link is the server's base URL plus the pay path, opened as a plain view
        // intent.
        assertEquals(server.url() + "/talvelor/pay/4", i.dataString)
    }

    @Test fun savesAnInvoicePdfAndOffersToShareIt() {
        open("owner@shop.example")
        waitFor("INV-0004")
        compose.onAllNodesWithText("Save PDF")[0].performScrollTo().performClick()
        // Saving finishes asynchronously, so the test waits until an activity is queued; peek
        // leaves it there for the next line to take.
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        // The started intent is a chooser that wraps the actual share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The authority shows that the PDF is shared as a content URI through the app's provider.
        assertEquals("com.talvelor.shop.files", uri.authority)
        val file = File(app.cacheDir, "INV-0004.pdf")
        // Only the first 8 bytes are decoded, and they must begin with the PDF header.
        assertTrue(String(file.readBytes().take(8).toByteArray()).startsWith("%PDF"))
        // ISO_8859_1 maps every byte to one char, so the invoice title can be found in the raw PDF
        // bytes without decoding errors.
        assertTrue(String(file.readBytes(), Charsets.ISO_8859_1).contains("Invoice INV-0004"))
    }

    @Test fun savesTheSalesmansCodeAndRefusesAnUnknownOne() {
        // A second owner, whose code field starts out filled with JK7M2Q.
        open("owner2@shop.example")
        waitFor("Your salesman’s code")
        // Finds the field by its current value; replacing the text, rather than typing, clears the
        // old code.
        compose.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("JK7M2Q")).performScrollTo().performTextReplacement("nope99")
        compose.onNodeWithText("Save the code").performScrollTo().performClick()
        waitFor("We couldn’t find this code. Please check it.")
        // The field now shows NOPE99, so the typed code is shown upper-cased before it is replaced
        // again.
        compose.onNode(hasSetTextAction() and androidx.compose.ui.test.hasText("NOPE99")).performTextReplacement("jsami1")
        compose.onNodeWithText("Save the code").performScrollTo().performClick()
        waitFor("Code saved ✓")
        // Record 5 of the account model must hold the accepted code upper-cased, as the field
        // showed it.
        assertEquals("JSAMI1", server.record("x_talvelor_account", 5)!!["x_ref_code"])
        waitFor("Saved code: JSAMI1")
    }
}
