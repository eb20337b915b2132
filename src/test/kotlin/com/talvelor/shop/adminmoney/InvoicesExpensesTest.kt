/*
 * Drives the admin console's invoice, expense and report screens, and checks both the amounts they
 * show and the records they write to the server. Before each test, setUp resets the server through
 * TestStub, signs in as the seeded admin and loads AdminStore. Unlike the other admin tests here,
 * its until loop sleeps and idles compose between checks, and its click waits for the text first,
 * so a step can follow a write that completes on the main thread. Amounts are turned into text
 * with Money.sar before they are looked for on screen.
 */
package com.talvelor.shop.adminmoney

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talvelor.shop.TestStub
import com.talvelor.shop.admin.AdminInvoiceSheet
import com.talvelor.shop.admin.AdminReportsPage
import com.talvelor.shop.admin.AdminStore
import com.talvelor.shop.admin.ExpensesPage
import com.talvelor.shop.admin.InvoiceFormView
import com.talvelor.shop.admin.InvoicesAdminPage
import com.talvelor.shop.admin.RInvoice
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.startOfDay
import com.talvelor.shop.ui.Money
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Invoices, expenses and reports of the admin console as the seeded admin. */
@RunWith(RobolectricTestRunner::class)
class InvoicesExpensesTest {
    /**
     * One setContent per test; forms that reopen are switched through state inside it.
     */
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    /**
     * Reset, admin sign-in, then AdminStore.load, so pages and forms that read AdminStore.invoices
     * start filled.
     */
    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("admin@shop.example", "admin123")
        runBlocking { AdminStore.load() }
    }

    /**
     * Reads an invoice from the server; a missing id fails the test at once.
     */
    private fun invoice(id: Int) = server.record("x_talvelor_invoice", id)!!
    /** Waits for [check], letting the main looper and compose run in between (the app's writes
     *  resume on the main thread). */
    private fun until(check: () -> Boolean) {
        // The check runs first, so a condition that is already true returns without waiting;
        // otherwise it polls every 20 ms and throws AssertionError once 10 s have passed.
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 10 s")
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = until { shown(text) }
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    /**
     * Waits for the text before clicking, so a button that appears only after an earlier write is
     * not missed; the first match is clicked.
     */
    private fun click(text: String) {
        waitFor(text)
        compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test fun listsInvoicesWithTheirKpisAndFiltersByStatus() {
        compose.setContent { InvoicesAdminPage() }
        waitFor("#INV-0003")
        // The KPI total is the sum of the seeded amounts: 112.7 + 112.7 + 67.85 + 1000 = 1293.25.
        assertTrue(shown(Money.sar(112.7 + 112.7 + 67.85 + 1000.0)))
        // The Cancelled filter keeps #INV-0005 and hides #INV-0003.
        click("Cancelled")
        until { !shown("#INV-0003") }
        assertTrue(shown("#INV-0005"))
    }

    @Test fun newInvoiceIsPrefilledFromThePlanNeedsAnAmountAndCanBeEdited() {
        var editing by mutableStateOf<RInvoice?>(null)
        var open by mutableStateOf(true)
        // The form starts as a new invoice for account 6; because editing and open are state, the
        // same content later reopens it in edit mode.
        compose.setContent { if (open) InvoiceFormView(editing, 6) { open = false } }
        // New Shop is single and yearly: twelve months of the yearly rate.
        waitFor("Orbit subscription - Single shop - Yearly")
        // The prefilled amount of 588 is cleared, so the first save hits the empty-amount check.
        assertTrue(shown("588"))
        field(1).performTextClearance()
        click("Save invoice")
        waitFor("Enter the amount")
        field(1).performTextInput("600")
        click("Save invoice")
        until { !open }
        // The saved invoice is the last record, for account 6, at 600.
        val made = server.records("x_talvelor_invoice").last()
        assertEquals(6, Field.int(made["x_account_id"]))
        assertEquals(600.0, Field.double(made["x_amount"]), 0.0)

        // Reopening the form with the stored invoice edits it, and the new description replaces
        // the old one on the same id.
        editing = AdminStore.invoices.first { it.id == Field.int(made["id"]) }
        open = true
        field(0).performTextReplacement("Yearly plan")
        click("Save invoice")
        until { !open }
        assertEquals("Yearly plan", Field.str(server.record("x_talvelor_invoice", Field.int(made["id"]))!!["x_description"]))
    }

    @Test fun editingACancelledInvoiceKeepsItCancelled() {
        var open by mutableStateOf(true)
        // Invoice 5 is cancelled, and changing its description must leave its status as void.
        compose.setContent { if (open) InvoiceFormView(AdminStore.invoices.first { it.id == 5 }, null) { open = false } }
        field(0).performTextReplacement("Single plan, 1 year (old)")
        click("Save invoice")
        until { !open }
        assertEquals("Single plan, 1 year (old)", invoice(5)["x_description"])
        assertEquals("void", invoice(5)["x_status"])
    }

    @Test fun recordsAPaymentThatOpensAShopPausedAtItsTrialsEnd() {
        server.write("x_talvelor_account", 3, mapOf("x_status" to "trial", "x_trial_end" to Field.day(startOfDay(daysFromNow = -1))))
        server.write("x_talvelor_account", 4, mapOf("x_status" to "active", "x_paid_until" to Field.day(startOfDay(daysFromNow = -1))))
        assertEquals("paused", server.record("x_talvelor_account", 4)!!["x_status"])
        // Signed in as the owner, the shop is locked and waiting for payment; the admin then signs
        // in again and reloads before invoice 2 is opened.
        TestStub.signIn("owner@shop.example", "owner123")
        assertTrue(ShopStore.account.locked)
        assertEquals("Waiting for payment", ShopStore.account.phaseLabel)
        TestStub.signIn("admin@shop.example", "admin123")
        runBlocking { AdminStore.load() }
        compose.setContent { AdminInvoiceSheet(2) {} }
        // Record payment followed by Confirm payment marks invoice 2 as paid by transfer, dated
        // today in yyyy-MM-dd.
        click("Record payment")
        click("Confirm payment")
        until { invoice(2)["x_status"] == "paid" }
        assertEquals("transfer", invoice(2)["x_method"])
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), invoice(2)["x_paid_date"])
        // Back as the owner, the paid invoice has reopened the shop, which is now active and
        // unlocked.
        TestStub.signIn("owner@shop.example", "owner123")
        assertEquals("active", ShopStore.account.status)
        assertFalse(ShopStore.account.locked)
    }

    @Test fun aDiscountAboveTheAmountIsCappedAtIt() {
        compose.setContent { AdminInvoiceSheet(2) {} }
        click("Discount")
        // A discount of 500 is stored as 98, and the invoice total becomes 14.7, checked to within
        // 0.001.
        field(0).performTextInput("500")
        click("Save discount")
        until { Field.double(invoice(2)["x_discount"]) > 0 }
        assertEquals(98.0, Field.double(invoice(2)["x_discount"]), 0.0)
        assertEquals(14.7, Field.double(invoice(2)["x_total"]), 0.001)
    }

    @Test fun voidingAnInvoiceToastsAndTakesAwayCancel() {
        compose.setContent { AdminInvoiceSheet(2) {} }
        // Cancel opens the confirmation, and Cancel invoice voids invoice 2 and shows a toast.
        click("Cancel")
        click("Cancel invoice")
        until { invoice(2)["x_status"] == "void" }
        waitFor("Invoice cancelled")
        // Exact text matching means Invoice cancelled does not count as Cancel, so this waits for
        // the button itself to disappear.
        until { !shown("Cancel") }
    }

    @Test fun sendsAnInvoiceByWhatsApp() {
        compose.setContent { AdminInvoiceSheet(2) {} }
        // The send sheet for INV-0002 offers WhatsApp; the test expects a bill_new message record
        // with an id above 2.
        click("Send invoice INV-0002")
        click("WhatsApp")
        waitFor("Sent ✓")
        assertTrue(server.records("x_talvelor_wa").any { it["x_kind"] == "bill_new" && Field.int(it["id"]) > 2 })
    }

    @Test fun listsExpensesWithTotalsAndFiltersByCategory() {
        compose.setContent { ExpensesPage() }
        // The seeded expenses total 3,650; the Marketing filter hides Server hosting and keeps
        // Flyers.
        waitFor(Money.sar(3650.0))
        click("Marketing")
        until { !shown("Server hosting") }
        assertTrue(shown("Flyers"))
    }

    @Test fun addsEditsAndDeletesAnExpense() {
        compose.setContent { ExpensesPage() }
        click("New expense")
        // Field 0 is the page's search box; the form's description and amount follow it.
        field(1).performTextInput("Printer")
        // A 120 expense raises the total from 3,650 to 3,770, editing it to 80 gives 3,730, and
        // deleting it brings the total back to 3,650.
        field(2).performTextInput("120")
        click("Save")
        waitFor(Money.sar(3770.0))
        click("Printer")
        field(2).performTextReplacement("80")
        click("Save")
        waitFor(Money.sar(3730.0))
        click("Printer")
        // Delete expense asks first, Delete confirms, and the record must then be gone from the
        // server.
        click("Delete expense")
        click("Delete")
        waitFor(Money.sar(3650.0))
        assertTrue(server.records("x_talvelor_expense").none { it["x_name"] == "Printer" })
    }

    @Test fun reportsForAllTime() {
        compose.setContent { AdminReportsPage() }
        // Waits for the net of -3,650 and then for the invoiced sum of 1,293.25 beside it.
        click("All time")
        // No paid sales against 3,650 of expenses; no shop has tried yet.
        waitFor(Money.sar(-3650.0))
        assertTrue(shown(Money.sar(112.7 + 112.7 + 67.85 + 1000.0)))
        assertTrue(shown("0 / 0"))
    }

    @Test fun salesCountPaidInvoicesAfterTheirDiscountAndLastThreeMonthsStartAtMidnight() {
        // Invoice 4 becomes paid today with a discount of 100, and it is expected to count as 900.
        server.write("x_talvelor_invoice", 4, mapOf("x_discount" to 100.0, "x_status" to "paid", "x_paid_date" to Field.day(Date())))
        // The cutoff is the first of the month two months back; for example, in May it is 1 March.
        // Rent dated that day must count, so the range has to start at that day's midnight.
        val cutoff = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -2) }.time
        server.create("x_talvelor_expense", mapOf("x_name" to "Rent", "x_date" to Field.day(cutoff), "x_category" to "other", "x_amount" to 1000.0))
        runBlocking { AdminStore.load() }
        compose.setContent { AdminReportsPage() }
        click("Last 3 months")
        // 900 paid after the discount, against 3,650 of expenses and the rent.
        waitFor(Money.sar(900.0 - 4650.0))
    }
}
