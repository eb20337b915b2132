/*
 * Compose tests of SalesHome signed in as the seeded sales rep; TestStub is reset and the rep
 * signed in before each case. waitFor polls the semantics tree for up to ten seconds until some
 * node shows the text. One test switches to the Visits tab and signs out through the confirmation.
 * The other types a shop name into the showcase form and expects it to show on the showcase.
 */
package com.talvelor.shop.sales

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Phase
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.screens.SalesHome
import com.talvelor.shop.screens.ShowcaseCustom
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sales home as the seeded rep "Sami Sales": its tabs and sign-out; the showcase
 *  branded for a prospect. */
@RunWith(RobolectricTestRunner::class)
class SalesHomeTest {
    @get:Rule val compose = createComposeRule()

    @Before fun setUp() {
        TestStub.setUp()
        TestStub.signIn("sales@shop.example", "sales123")
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun homeShowsTheRepTheTabsAndSignsOut() {
        compose.setContent { SalesHome() }
        waitFor("Hello, Sami Sales")
        compose.onNodeWithText("Visits").performClick()
        waitFor("Blue Bakery")
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        // The second Sign out node is the confirmation's button; the first one opened it.
        compose.onAllNodesWithText("Sign out")[1].performClick()
        compose.waitUntil(10_000) { ShopStore.phase == Phase.SignedOut }
    }

    @Test fun theShowcaseTakesTheProspectsBrand() {
        // The showcase customisation is cleared first, so the typed name is the only source of the
        // text waited for.
        ShowcaseCustom.clear()
        compose.setContent { SalesHome() }
        waitFor("Hello, Sami Sales")
        compose.onNodeWithText("Showcase").performClick()
        compose.onNodeWithText("Customise the showcase").performScrollTo().performClick()
        waitFor("Shop name")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Rose Cafe")
        // Cancel closes the form, yet the typed name is still expected to appear.
        compose.onNodeWithText("Cancel").performClick()
        waitFor("Rose Cafe")
    }
}
