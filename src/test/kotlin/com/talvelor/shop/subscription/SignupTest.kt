/*
 * Walks the sign-up wizard (SignupView) step by step, and tries the OfferPromoBox for a signed-in
 * owner, under Robolectric against the ShopServer from TestStub.setUp. The helpers click by
 * visible text after scrolling, and they fill fields by their index among nodes with a set-text
 * action. Those indexes restart at 0 on each wizard step. Results are checked on both sides:
 * ShopStore's phase and account after sign-up, and the account, tablet order and invoice records
 * on the server.
 */
package com.talvelor.shop.subscription

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.OfferText
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.screens.OfferPromoBox
import com.talvelor.shop.screens.SignupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stub.ShopServer

/** Sign-up and the owner's promo code against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignupTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    @Before fun setUp() { server = TestStub.setUp() }

    /**
     * Waits up to 10 seconds for any node with exactly this text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * onNodeWithText fails when zero or several nodes match, so each label passed here must be
     * unique on the current screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * i counts text fields in composition order on the step now shown; performTextReplacement
     * clears whatever the field held.
     */
    private fun type(i: Int, text: String) = compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(text)

    @Test fun signsUpAShopWithBranchesOnTrialAndIsSignedIn() {
        compose.setContent { SignupView() }
        // Choosing the branches plan adds a branch step, whose Branch 2 heading the next line
        // waits for.
        click("Multiple branches"); click("Next")
        waitFor("Branch 2")
        // On that step, fields 0 and 1 hold the second branch's details.
        type(0, "Corniche"); type(1, "Cafe Two"); click("Next")
        type(0, "Lina"); type(1, "Lina Cafe"); type(2, "lina@cafe.example"); type(3, "0555555555")
        click("Next")
        waitFor("Agree to the privacy policy")
        // The default exact match means a text element must be exactly this phrase.
        click("I agree to the"); click("Next")
        waitFor("Your summary"); click("Next")
        // A too-short password goes in first, so the rule message must appear before a valid
        // password is entered.
        type(0, "short"); type(1, "short"); click("Create my account")
        waitFor("The password doesn’t meet the rules")
        type(0, "cafe1234"); type(1, "cafe1234"); click("Create my account")
        // Account creation is asynchronous; the store's shop name changing to the typed name marks
        // that sign-up and sign-in completed.
        compose.waitUntil(10_000) { ShopStore.account.shop == "Lina Cafe" }
        assertEquals(Phase.Ready, ShopStore.phase)
        assertEquals("trial", ShopStore.account.status)
        assertEquals("multi", ShopStore.account.plan)
        // The server row is found by email, because its id is assigned on the server.
        val row = server.records("x_talvelor_account").first { it["x_email"] == "lina@cafe.example" }
        // Field.str reads the branch list as text, and the second branch name typed above must be
        // in it.
        assertTrue(Field.str(row["x_branch_list"]).contains("Cafe Two"))
    }

    @Test fun anEmailThatHasAnAccountIsRefused() {
        compose.setContent { SignupView() }
        // Pressing Next straight away accepts the plan step as it stands.
        click("Next")
        // This email is one that other tests sign in with, so the server already holds an account
        // for it.
        type(0, "Omar"); type(1, "Again"); type(2, "owner@shop.example"); type(3, "0500000009")
        click("I agree to the"); click("Next"); waitFor("Your summary"); click("Next")
        type(0, "cafe1234"); type(1, "cafe1234"); click("Create my account")
        waitFor("This email already has an account. Sign in instead.")
    }

    @Test fun tabletsBoughtAtSignUpGetTheirOrderInvoiceAndPaymentPage() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        compose.setContent { SignupView() }
        // Choosing two tablets per branch at sign-up must produce an order with a quantity of 2.
        click("2 per branch"); click("Next")
        type(0, "Sara"); type(1, "Sara Cafe"); type(2, "sara@cafe.example"); type(3, "0555555556")
        click("I agree to the"); click("Next"); waitFor("Your summary"); click("Next")
        type(0, "cafe1234"); type(1, "cafe1234"); click("Create my account")
        // The main looper is idled on each pass so posted work runs; the wait ends once a started
        // activity is queued.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); shadowOf(app).peekNextStartedActivity() != null }
        val id = server.records("x_talvelor_account").first { it["x_email"] == "sara@cafe.example" }["id"]
        // single fails if the new account has no tablet order or more than one.
        val order = server.records("x_talvelor_tablet_order").single { it["x_account_id"] == id }
        assertEquals(2, Field.int(order["x_qty"]))
        // A total of 1000.0 for 2 tablets works out to 500.0 each; it is compared with zero
        // tolerance.
        assertEquals(1000.0, Field.double(order["x_total"]), 0.0)
        val invoice = server.record("x_talvelor_invoice", Field.int(order["x_invoice_id"]))!!
        // The activity started must open exactly the pay link stored on the order's invoice.
        assertEquals(invoice["x_pay_url"], shadowOf(app).nextStartedActivity.dataString)
    }

    @Test fun promoBoxExplainsAnUnknownCodeAndAppliesAValidOne() {
        // The promo box is tested alone, for an owner who is already signed in.
        TestStub.signIn("owner@shop.example", "owner123")
        compose.setContent { Column(Modifier.verticalScroll(rememberScrollState())) { OfferPromoBox() } }
        type(0, "nope1"); click("Apply")
        // The expected message comes from OfferText.why for the not-found reason, so the test
        // follows that text wherever it is defined.
        waitFor(OfferText.why("not-found"))
        type(0, "welcome20"); click("Apply")
        waitFor("Offer applied 🎉")
        waitFor("Your offer")
        // The applied offer must show up in mainAccount's offerNote.
        assertTrue(ShopStore.mainAccount.offerNote.contains("Welcome 20%"))
    }
}
