/*
 * Exercises SalesStore and the sales screen helpers as the seeded rep against TestStub's
 * ShopServer, checking the store, the toast text and server records. setUp resets the server,
 * signs in and loads the store inside runBlocking, so places, shops, commission and offers are
 * ready before each test. place finds a loaded place by name, and row reads a server record by
 * model and id.
 */
package com.talvelor.shop.sales

import androidx.compose.runtime.mutableStateOf
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.screens.PlacesKit
import com.talvelor.shop.screens.SalesPlace
import com.talvelor.shop.screens.SalesStore
import com.talvelor.shop.screens.claimSalesPlace
import com.talvelor.shop.screens.openCashierStation
import com.talvelor.shop.screens.releaseSalesPlace
import com.talvelor.shop.screens.saveSalesPlaceStatus
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.ShopServer

/** The sales portal as the seeded rep "Sami Sales" against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SalesTest {
    private lateinit var server: ShopServer
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh SalesStore and
     * ToastState.
     */
    private val s = SalesStore()
    private val toast = ToastState()

    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("sales@shop.example", "sales123")
        runBlocking { s.load() }
    }

    private fun place(name: String) = s.places.first { it.name == name }
    /**
     * The non-null assertion makes a missing record fail at the lookup.
     */
    private fun row(model: String, id: Int) = server.record(model, id)!!

    @Test fun makesACodeRetryingATakenOneAndTheSignUpLinkCarriesIt() = runBlocking {
        // takeNextCodes(1) marks the next generated code as taken, so makeCode must ask again. Two
        // code requests result, and the code kept must be the one stored on account 2.
        server.takeNextCodes(1)
        assertNull(s.makeCode())
        assertEquals(2, server.records("x_jaras_code_req").size)
        assertEquals(s.code, Field.str(row("x_talvelor_account", 2)["x_sales_code"]))
        // The sign-up link is the server URL plus /subscribe, with the code as ref and by=sales.
        assertEquals(server.url() + "/subscribe?ref=" + s.code + "&by=sales", s.signupURL(true))
    }

    @Test fun listsMyShopsWithoutTheirBranches() {
        // Only the head office is listed; its branch is left out.
        assertEquals(listOf("Talvelor Test Cafe"), s.shops.map { it.name })
    }

    @Test fun claimsAndReleasesAVisitAndIsRefusedOneAnotherRepHolds() = runBlocking {
        // A Compose state that a successful claim switches to mine and a refused claim leaves
        // unchanged.
        val filter = mutableStateOf("free")
        claimSalesPlace(s, place("Corner Coffee"), toast, filter)
        assertEquals("Claimed ✓ You have 7 days to visit", toast.text)
        assertEquals("mine", filter.value)
        assertTrue(s.mine(place("Corner Coffee")))

        releaseSalesPlace(s, place("Corner Coffee"), toast)
        assertTrue(place("Corner Coffee").free)

        // Another rep claims it while this list still shows it free.
        server.write("x_talvelor_proposal", 1, mapOf("x_sales_id" to 1))
        filter.value = "free"
        claimSalesPlace(s, place("Corner Coffee"), toast, filter)
        assertEquals("Someone already claimed it", toast.text)
        assertEquals("free", filter.value)
        assertFalse(s.mine(place("Corner Coffee")))
    }

    @Test fun changesAVisitsStatus() = runBlocking {
        saveSalesPlaceStatus(toast, s, place("Mango Juice"), "interested")
        assertEquals("Done: Mango Juice · Interested", toast.text)
        assertEquals("interested", place("Mango Juice").status)
    }

    @Test fun addsAVisitThenEditsIt() = runBlocking {
        // The second argument is true to add a place and false to edit one. The added place must
        // belong to this rep, carry the rep's name and have a date.
        s.savePlace(SalesPlace(name = "Tea House", area = "Rakah", status = "visited"), true)
        val added = place("Tea House")
        assertTrue(s.mine(added))
        assertEquals("Sami Sales", added.by)
        assertTrue(added.date != null)

        s.savePlace(added.copy(notes = "Call back Sunday"), false)
        assertEquals("Call back Sunday", Field.str(row("x_talvelor_proposal", added.id)["x_notes"]))
        // The edit must update the same record rather than add a second place with that name.
        assertEquals(1, s.places.count { it.name == "Tea House" })
    }

    @Test fun addsManyPlacesSkippingOnesAlreadyThere() = runBlocking {
        // names strips the numbering and bullets. Corner Coffee already exists, so one place is
        // added and one is reported as already there.
        val r = PlacesKit.addMany(PlacesKit.names("1. Sun Cafe\n- Corner Coffee\n"), "Olaya", "Riyadh", true, null, "todo")
        assertEquals("Added 1 place(s) · 1 already there", PlacesKit.resultText(r))
        s.load()
        assertTrue(s.mine(place("Sun Cafe")))
    }

    @Test fun commissionBalance() {
        // These amounts come from the seeded commission data; the 1e-9 delta absorbs
        // floating-point rounding.
        assertEquals(11.27, s.owed, 1e-9)
        assertEquals(22.54, s.paid, 1e-9)
    }

    @Test fun pricesAndActiveOffers() {
        assertEquals(49.0, s.priceOf("x_multi_m", 0.0), 0.0)
        assertTrue(s.offers.any { Field.str(it["x_code"]) == "WELCOME20" })
        // WELCOME20 must be among the offers and OLD10 must not.
        assertFalse(s.offers.any { Field.str(it["x_code"]) == "OLD10" })
    }

    @Test fun opensTheDemoCashier() = runBlocking {
        // Opening the cashier from sales must end in Ready on the demo account, with Cashier as
        // the start choice.
        openCashierStation()
        assertEquals(Phase.Ready, ShopStore.phase)
        assertEquals(SalesStore.DEMO_ACCOUNT, ShopStore.account.id)
        assertEquals(StartChoice.Cashier, ShopStore.choice)
    }
}
