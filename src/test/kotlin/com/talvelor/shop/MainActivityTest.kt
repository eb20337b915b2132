/*
 * Drives MainActivity under Robolectric on a 400 × 800 dp phone screen, talking to TestStub's
 * server. The tests cover session restore, signing in, links into sections, the start chooser,
 * session expiry while polling, and notices turned into notifications. Every test starts signed
 * out with the tour marked done and the start default set to dashboard. launch then puts the store
 * back in Checking, as a new process would be. Waiting interleaves main-looper idling with
 * advances of the Compose virtual clock, because the store's coroutines and Compose both need
 * turns to make progress.
 */
package com.talvelor.shop

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice
import com.talvelor.shop.screens.NoticeCenter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The app's start through MainActivity and AdminRoot against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MainActivityTest {
    /**
     * The rule is empty because ActivityScenario launches the activity itself. The rule only finds
     * and drives the Compose content once it is up.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = TestStub.server

    /**
     * The server is reset before signing out. The tour flag keeps TourView from covering the
     * screens under test. The dashboard default keeps the start chooser away except in the test
     * that sets "ask".
     */
    @Before fun setUp() {
        TestStub.setUp()
        runBlocking { ShopStore.signOut() }
        Prefs.set("talvelor-tour-done", true)
        ShopStore.saveStartDefault("dashboard")
    }

    /** Launches as a new process would: the store starts out Checking. */
    private fun launch(link: String? = null): ActivityScenario<MainActivity> {
        // ShopStore's phase outlives each scenario within the test process, so it is reset before
        // every launch.
        ShopStore.phase = Phase.Checking
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, MainActivity::class.java)
        // Only when a link is given does the intent become an ACTION_VIEW with data, like an
        // opened link.
        if (link != null) intent.action = Intent.ACTION_VIEW
        if (link != null) intent.data = Uri.parse(link)
        return ActivityScenario.launch<MainActivity>(intent).also { settle() }
    }

    private fun settle() {
        // Advances 4.5 s of virtual time in three steps, waiting for idle after each. Work started
        // in one step therefore gets to run in the next.
        repeat(3) { compose.mainClock.advanceTimeBy(1_500); compose.waitForIdle() }
    }

    /**
     * Uses a substring match over all nodes. A text that appears more than once counts as shown
     * instead of failing as onNodeWithText would.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Lets the store's coroutines (main looper) and Compose run until the text shows. */
    private fun waitShown(text: String) = compose.waitUntil(15_000) {
        // Each poll idles the main looper and moves the virtual clock 100 ms, until the text shows
        // or 15 s pass.
        ShadowLooper.idleMainLooper(); compose.mainClock.advanceTimeBy(100); shown(text)
    }

    @Test fun aStoredSessionIsRestoredIntoTheDashboard() {
        TestStub.signIn("owner@shop.example", "owner123")
        // The session is expired on the server before launch. The assertions below then check that
        // the stored session still ends in Ready with the dashboard shown.
        server.expireSessions()
        launch().use {
            waitShown("Overview")
            assertEquals(Phase.Ready, ShopStore.phase)
            waitShown("One last step before you start")   // a new shop, behind the gate
        }
    }

    @Test fun signedOutItShowsTheWelcomePageAndSignsIn() {
        launch().use {
            compose.onNodeWithText("I have an account").performClick(); settle()
            // The first tap brings up a second node with the same text, and onLast taps that newer
            // one.
            compose.onAllNodesWithText("I have an account").onLast().performClick(); settle()
            // Editable fields are matched by their set-text action. The first is taken as the
            // email field and the second as the password field.
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput("owner@shop.example")
            fields[1].performTextInput("owner123")
            compose.onAllNodesWithText("Log in").onLast().performClick()
            compose.waitUntil(10_000) { ShopStore.phase == Phase.Ready }
            // 3 is the account id expected for this owner. The notice test below addresses the
            // same account.
            assertEquals(3, ShopStore.accountId)
        }
    }

    @Test fun linksOpenTheirSections() {
        TestStub.signIn("owner@shop.example", "owner123")
        launch("talvelor://open/reports").use { waitShown("Busiest hour") }
        // On a phone the section opens in a sheet, and the pages it pushes show there.
        launch("talvelor://help/setup").use { waitShown("Choose one device or two") }
        launch("talvelor://open/settings").use {
            waitShown("Privacy policy")
            // The entry may sit below the 800 dp screen, so it is scrolled into view before the
            // tap.
            compose.onNodeWithText("Privacy policy").performScrollTo().performClick()
            waitShown("What we keep")
        }
        launch("https://shop.example/jaras/shop#team").use { waitShown("Everyone who signs in to your shop") }
        // Links with a language prefix, as the site and notices send them, resolve to the app.
        val pm = ApplicationProvider.getApplicationContext<Application>().packageManager
        // resolveActivity only asks the package manager which activity would handle each link, so
        // these checks launch nothing.
        for (link in listOf("https://shop.example/en/talvelor/help#help-logo", "https://shop.example/ar/talvelor/shop#team")) {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            assertEquals(MainActivity::class.java.name, pm.resolveActivity(view, 0)?.activityInfo?.name)
        }
    }

    @Test fun onAPhoneTheChooserReachesTheCashierAndKeepsTheChoice() {
        // "ask" makes the app show the chooser instead of opening a section directly.
        ShopStore.saveStartDefault("ask")
        TestStub.signIn("owner@shop.example", "owner123")
        launch().use {
            waitShown("What would you like to do today?")
            // The box is ticked before picking, so that picking Cashier also stores "cashier" as
            // the start default.
            compose.onNodeWithText("Use this choice automatically next time").performScrollTo().performClick()
            compose.onNodeWithText("Cashier").performScrollTo().performClick()
            compose.waitUntil(10_000) { ShopStore.choice == StartChoice.Cashier }
            assertEquals("cashier", ShopStore.startDefault)
        }
    }

    @Test fun anExpiredSessionWhilePollingLeadsBackToSignIn() {
        runBlocking { ShopStore.signIn("owner@shop.example", "owner123", false) }
        launch().use {
            // Sessions are expired after the app is up. A manual poll then meets the expired
            // session.
            server.expireSessions()
            runBlocking { ShopStore.poll() }
            settle()
            assertEquals(Phase.SignedOut, ShopStore.phase)
            waitShown("I have an account")
        }
    }

    @Test fun aNoticeBecomesANotificationThatOpensItsSection() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granting the permission keeps posting from being refused on API levels that require it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestStub.signIn("owner@shop.example", "owner123")
        launch().use {
            // The first load runs before the notice exists, so the notice created next is new at
            // the second load.
            runBlocking { NoticeCenter.load(force = true) }
            // Title and body carry Arabic and English joined by "||". The English half is the
            // notification title matched below.
            server.create("x_talvelor_notice", mapOf("x_account_id" to 3, "x_audience" to "shop", "x_kind" to "invoice",
                "x_title" to "فاتورة||Invoice ready", "x_body" to "جاهزة||Your invoice is ready", "x_link" to "invoices"))
            runBlocking { NoticeCenter.load(force = true) }
        }
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // single fails if no notification, or more than one, has this title.
        val posted = nm.allNotifications.single { it.extras.getString("android.title") == "Invoice ready" }
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("talvelor://open/invoices", tap.dataString)
        // Reset as launch does, since the tap intent is launched directly and not through launch.
        ShopStore.phase = Phase.Checking
        // Opening the tap's intent must land in the invoices section, where "Subscription" shows.
        ActivityScenario.launch<MainActivity>(tap).use { waitShown("Subscription") }
    }
}
