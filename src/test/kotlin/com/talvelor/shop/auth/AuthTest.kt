/*
 * Runs the sign-in, password-reset, device-setup, start-chooser and account-gate screens against a
 * fresh TestStub server per test. It checks what the screens show and what ShopStore, Prefs and
 * the server records hold afterwards. Helpers find fields by their position among text inputs and
 * buttons by their text, scrolling each into view before the click. Waits use compose.waitUntil
 * with a 10-second limit, because sign-in and server calls finish asynchronously.
 */
package com.talvelor.shop.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.screens.AccountGateScreen
import com.talvelor.shop.screens.LoginView
import com.talvelor.shop.screens.SetupView
import com.talvelor.shop.screens.StartChooser
import com.talvelor.shop.screens.WelcomeView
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

/** Sign-in, password reset, device setup, start chooser and the locked-account gate. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer

    // Each test starts signed out: ShopStore keeps its state from test to test.
    @Before fun setUp() { server = TestStub.setUp(); runBlocking { ShopStore.signOut() } }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Fields are picked by index among nodes that accept text, so on the login form 0 is the login
     * and 1 the password. Reordering the fields breaks these calls.
     */
    private fun type(i: Int, text: String) = compose.onAllNodes(hasSetTextAction())[i].performTextReplacement(text)
    /** The form's button (the top bar also reads "Log in"). */
    private fun logIn() = compose.onNode(hasText("Log in") and hasClickAction()).performScrollTo().performClick()

    /** LoginView with its form open; [login] and [password] typed. */
    private fun loginForm(login: String, password: String) {
        compose.setContent { LoginView() }
        // The form appears only after this button, so typing must follow the click.
        click("I have an account")
        type(0, login); type(1, password)
    }

    @Test fun welcomeSwitchesLanguageThenSignsInByEmail() {
        compose.setContent { NavHost { WelcomeView() } }
        // Choosing Arabic switches Lang at once. Switching back must store the choice under the
        // language preference key.
        click("العربية")
        assertTrue(Lang.isArabic)
        click("English")
        assertEquals("en", Prefs.str("talvelor-lang"))
        click("I have an account")
        // After the first click this text is on screen more than once, and the last node is the
        // one pressed.
        compose.onAllNodesWithText("I have an account").onLast().performClick()
        type(0, "owner@shop.example"); type(1, "owner123")
        logIn()
        compose.waitUntil(10_000) { ShopStore.phase == Phase.Ready }
        // The seeded owner opens account 3, the same account the cashier tests give their orders.
        assertEquals(3, ShopStore.accountId)
    }

    @Test fun aMobileWithTwoBusinessesOpensTheChosenOne() {
        // A mobile number shared by two businesses leads to a chooser listing them before any
        // account opens.
        loginForm("0500000001", "owner123")
        click("Keep me signed in")
        logIn()
        waitFor("Huda Bakery")
        click("Huda Bakery")
        compose.waitUntil(10_000) { ShopStore.accountId == 5 }
        assertFalse(ShopStore.keepSignedIn)
    }

    @Test fun aWrongPasswordAndAnUnknownMobileAreExplained() {
        loginForm("owner@shop.example", "nope")
        logIn()
        waitFor("Wrong email, mobile or password")
        // The same form is reused. A number with no account gets the mobile-specific message
        // instead of the password one.
        type(0, "0599999999"); logIn()
        waitFor("We couldn’t find an account with this mobile number. Try your email.")
        // A lookup the server fails is not taken for an unknown number.
        server.failPath("/talvelor/login-id"); logIn()
        waitFor("Server busy")
        // None of the three failures signs anyone in, so accountId stays null.
        assertNull(ShopStore.accountId)
    }

    @Test fun resetByEmailSendsTheMail() {
        loginForm("owner@shop.example", "")
        click("Forgot your password?")
        click("Send the link")
        waitFor("Check your email")
        // The reset is proven by a mail record on the server matched by recipient and subject.
        assertTrue(server.records("mail.mail").any { it["email_to"] == "owner@shop.example" && it["subject"] == "password" })
    }

    @Test fun resetByMobileUsesWhatsAppUnlessTheNumberHasSeveralBusinesses() {
        loginForm("0500000001", "")
        click("Forgot your password?")
        click("Send the link")
        // A number shared by several businesses is refused, with a request for the account's email
        // instead.
        waitFor("This number is used by more than one business. Enter the email of the account you want to reset.")
        // While the lookup path fails, the generic send failure shows instead of the
        // several-businesses message.
        server.failPath("/talvelor/login-id"); click("Send the link")
        waitFor("We couldn’t send the link. Please try again.")
        // Failures are cleared so the next lookup reaches the server.
        server.clearFailures()
        // The last text input is the reset form's own field. It is replaced with a number that
        // belongs to a single account.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("0533333333")
        click("Send the link")
        waitFor("Check your WhatsApp")
        // That number belongs to account 6, and the message record is of the password kind.
        assertTrue(server.records("x_talvelor_wa").any { it["x_account_id"] == 6 && it["x_kind"] == "password" })
    }

    @Test fun setsTheDeviceUpAsACustomerScreen() {
        var done = false
        compose.setContent { SetupView { done = true } }
        click("Two devices"); click("Customer screen"); click("Open customer screen")
        // done is true right after the clicks, with no wait, so the completion callback runs
        // within the last click.
        assertTrue(done)
        assertTrue(ShopStore.isDisplay)
        assertEquals("display", Prefs.str("talvelor-role"))
    }

    @Test fun theRememberedStartDefaultAppliesOncePerLaunch() {
        // The default is saved before sign-in, so the chooser finds it the first time it composes.
        ShopStore.saveStartDefault("cashier")
        TestStub.signIn("owner@shop.example", "owner123")
        var shown by mutableStateOf(true)
        compose.setContent { if (shown) StartChooser() }
        compose.waitUntil(10_000) { ShopStore.choice == StartChoice.Cashier }
        // The choice is cleared, then the chooser is removed and composed again. That checks the
        // default is not applied a second time in the same launch.
        ShopStore.choice = null
        shown = false; compose.waitForIdle()
        shown = true; compose.waitForIdle()
        assertNull(ShopStore.choice)
    }

    @Test fun theGateLiftsOnceTheTrialStarts() {
        TestStub.signIn("owner@shop.example", "owner123")
        // The seeded owner's account starts locked, so the gate screen has something to lift.
        assertTrue(ShopStore.account.locked)
        compose.setContent { AccountGateScreen() }
        click("Start my 7-day free trial")
        waitFor("Your free trial has started 🎉")
        assertFalse(ShopStore.account.locked)
        // The trial is stored on account row 3 as the trial status.
        assertEquals("trial", server.record("x_talvelor_account", 3)["x_status"])
    }

    @Test fun aBranchOpensWithItsHeadOfficesTrialAndPayment() {
        TestStub.signIn("cashier@shop.example", "cashier123")   // staff at branch 4
        assertTrue(ShopStore.account.locked)
        compose.setContent { AccountGateScreen() }
        click("Start my 7-day free trial")   // the head office's one trial
        waitFor("Your free trial has started 🎉")
        assertFalse(ShopStore.account.locked)
        TestStub.payShop()   // the head office's invoice, paid
        // Paying the head office's invoice makes account row 4 active as well.
        assertEquals("active", server.record("x_talvelor_account", 4)["x_status"])
    }
}
