/*
 * Checks the branding page as the signed-in owner. Each test edits fields, pictures or options and
 * saves. It then reads profile row 1 back from the server and, where relevant, ShopStore's copy.
 * setUp composes the page once under a provider that swaps in its own ActivityResultRegistryOwner,
 * so any picker the page launches returns the test's chosen Uri at once. GraphicsMode NATIVE makes
 * Robolectric really draw and encode bitmaps, which the logo test needs to read pixels. The save
 * helper waits for both the server check and the confirmation text before a test goes on.
 */
package com.talvelor.shop.branding

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.screens.BrandingPage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stub.ShopServer

/** The Branding page as the seeded owner: edits saved through ShopStore.saveProfile
 *  into the stand-in's profile row 1 and read back. Pictures come from a stand-in photo picker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrandingTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var server: ShopServer
    /**
     * Set by a test before it presses a picture button. Left null, the picker answers with no
     * picture.
     */
    private var picked: Uri? = null

    /** The photo picker answers with [picked]. */
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                // Ignores the contract and input, and answers synchronously with whatever picked
                // holds at launch time.
                dispatchResult(requestCode, picked)
            }
        }
    }

    @Before fun setUp() {
        server = TestStub.setUp()
        TestStub.signIn("owner@shop.example", "owner123")
        compose.setContent { CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { BrandingPage() } }
        // Waiting for Save makes sure the page has composed its form before any test looks for
        // fields.
        waitFor("Save")
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /** The text field now showing [text] (its value, or its placeholder while empty). */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text)).performScrollTo()
    /**
     * Non-null asserted, so a missing profile row 1 fails at once.
     */
    private fun profile() = server.record("x_talvelor_profile", 1)!!
    private fun save(check: () -> Boolean) {
        click("Save")
        compose.waitUntil(10_000) { check() }
        // Both waits are needed: the row can update before the page shows its confirmation, and a
        // later step may depend on either one.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Saved ✓").fetchSemanticsNodes().isNotEmpty() }
    }

    /** The crop sheet's button: it keeps the whole picture as it is. */
    private fun useThePicture() {
        // Both the wait and the click search the unmerged semantics tree, so the label is matched
        // on its own node and not on a merged parent.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Use this picture", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Use this picture", useUnmergedTree = true).performScrollTo().performClick()
    }

    /** A 240×160 picture: a navy block on a plain white background. */
    private fun picture(): Uri {
        val b = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888)
        // The block spans x 70 to 170 and y 40 to 120, so 100 by 80 pixels. That leaves white
        // margins of 70 on the left and right and 40 at the top and bottom for background removal
        // to strip.
        Canvas(b).apply { drawColor(Color.WHITE); drawRect(70f, 40f, 170f, 120f, Paint().apply { color = Color.rgb(20, 33, 46) }) }
        val f = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "pick.png")
        // PNG at quality 100 keeps the colours exact, which the logo test relies on when it
        // compares a pixel to the block colour.
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(f)
    }

    @Test fun namesColoursAndContactAreSavedAndReloaded() {
        field("Talvelor Test Cafe").performTextReplacement("Rose Cafe")
        field("0500000001").performTextReplacement("0509998888")
        click("Main colour")
        // Swatches are found by content description, which holds the hex colour that ends up in
        // x_color1.
        compose.onNodeWithContentDescription("#C1121F").performClick()
        save { profile()["x_display_en"] == "Rose Cafe" }
        assertEquals("#C1121F", profile()["x_color1"])
        assertEquals("0509998888", profile()["x_phone"])
        assertEquals("Rose Cafe", ShopStore.profile.displayEN)
        assertEquals("#C1121F", ShopStore.profile.color1)
    }

    @Test fun aLogoOnAPlainBackgroundIsCleanedSavedAndRemoved() {
        picked = picture()
        click("Choose a logo")
        useThePicture()
        waitFor("Background removed")
        // Two nodes read "Use this logo", and the second one is pressed.
        compose.onAllNodesWithText("Use this logo")[1].performClick()
        save { Field.str(profile()["x_logo"]).isNotEmpty() }
        // The logo is stored as Base64 text of the image bytes, so it is decoded before being
        // measured.
        val bytes = Base64.decode(Field.str(profile()["x_logo"]), Base64.DEFAULT)
        val logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Cropped tight around the block, with the white around it made transparent.
        assertTrue("${logo.width}x${logo.height}", logo.width < 200 && logo.height < 140)
        // The top-left pixel lies in the removed background, so its alpha must be 0.
        assertEquals(0, Color.alpha(logo.getPixel(0, 0)))
        // The centre lands inside the block, which must keep its exact colour.
        assertEquals(Color.rgb(20, 33, 46), logo.getPixel(logo.width / 2, logo.height / 2))
        assertTrue(ShopStore.logo != null)

        click("Remove logo")
        // Removing the logo writes false to the field, not an empty string.
        save { profile()["x_logo"] == false }
    }

    @Test fun adPictureTextAndLinkAreSaved() {
        picked = picture()
        click("Ad picture")
        useThePicture()
        field("Try our new cold brew").performTextReplacement("Second coffee **half price**")
        field("https://testcafe.example/menu").performTextReplacement("https://testcafe.example/offer")
        // The text is stored as typed, with the double-asterisk markup kept.
        save { profile()["x_promo_text"] == "Second coffee **half price**" }
        assertEquals("https://testcafe.example/offer", profile()["x_promo_url"])
        assertTrue(Field.str(profile()["x_promo_image"]).isNotEmpty())
    }

    @Test fun socialHandlesAndTheSpecialButtonNeedingItsLink() {
        field("TikTok @").performTextReplacement("@rose_cafe")
        field("05XXXXXXXX").performTextReplacement("0501234567")
        // The derived links update as the user types. For 0501234567 the leading 0 is dropped and
        // 966 is put in front, giving 966501234567.
        waitFor("https://wa.me/966501234567")
        waitFor("https://www.tiktok.com/@rose_cafe")
        field("Our menu").performTextReplacement("Menu")
        click("Save")
        // A button label without a link blocks the save with this message.
        waitFor("Add the special button’s link")
        // The label must not reach the server while its link is missing.
        assertEquals(false, profile()["x_link_label"] == "Menu")
        field("https://").performTextReplacement("testcafe.example/menu")
        save { profile()["x_link_label"] == "Menu" }
        // The link is saved as typed, with no scheme added in front.
        assertEquals("testcafe.example/menu", profile()["x_link_url"])
        assertEquals("@rose_cafe", profile()["x_tiktok"])
        assertEquals("0501234567", profile()["x_whatsapp"])
    }

    @Test fun lockScreenStyleIsSaved() {
        click("Bakery & sweets")
        // Picks the last text input on the page, which this test fills as the lock-screen kind.
        compose.onAllNodes(hasSetTextAction()).let { it.fetchSemanticsNodes().size.let { n -> it[n - 1] } }
            .performScrollTo().performTextReplacement("Bakery")
        click("Black")
        click("Gold")
        // The chosen style is stored as the key "bakery", while the typed text goes to x_la_kind.
        save { profile()["x_la_style"] == "bakery" }
        assertEquals("Bakery", profile()["x_la_kind"])
        assertEquals("#000000", profile()["x_la_bg"])
        // The Black and Gold choices are stored as these hex values.
        assertEquals("#FFC94D", profile()["x_la_accent"])
    }
}
