package com.talvelor.shop.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Brand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The map page: Robolectric's WebView runs no script, so the test plays the page's part by
 *  calling the "RN" bridge object the Kotlin side registers, as the page script would. */
@RunWith(RobolectricTestRunner::class)
class MapWebTest {
    @get:Rule val compose = createComposeRule()

    @Before fun setUp() { TestStub.setUp() }

    /** What the page script does: RN.on(kind, json); the Kotlin side posts it to the main thread. */
    private fun send(web: WebView, kind: String, json: String) {
        val rn = shadowOf(web).getJavascriptInterface("RN")
        rn.javaClass.getMethod("on", String::class.java, String::class.java).invoke(rn, kind, json)
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    private fun webViewIn(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { webViewIn(v.getChildAt(it)) }
        else -> null
    }

    /** The hidden search page MapKit keeps for place searches. */
    private fun searcher(): WebView? =
        MapKit::class.java.getDeclaredField("searcher").apply { isAccessible = true }.get(MapKit) as WebView?

    @Test fun searchAPlaceThenTapTheMapToPickTheLocation() {
        var picked by mutableStateOf<PickedPlace?>(null)
        var found: FoundPlace? = null
        lateinit var root: View
        compose.setContent {
            root = LocalView.current
            LocationPicker(picked, { picked = it }, onFoundAddress = { found = it })
        }
        // The map page is loaded once the token came from the server's page, on the server's host.
        compose.waitUntil(10_000) { webViewIn(root) != null }
        val map = webViewIn(root)!!
        val page = shadowOf(map).lastLoadDataWithBaseURL
        assertEquals(Brand.SITE + "/", page.baseUrl)
        assertTrue(page.data.contains("RN.on("))
        send(map, "ready", "{}")

        // Search: the query goes to the search page as a script call, its results come back.
        compose.onNode(hasSetTextAction()).performTextInput("Rose Cafe")
        compose.onNodeWithText("Search").performClick()
        compose.waitUntil(10_000) { searcher() != null }
        val search = searcher()!!
        assertEquals(Brand.SITE + "/", shadowOf(search).lastLoadDataWithBaseURL.baseUrl)
        send(search, "ready", "{}")
        compose.waitUntil(10_000) { shadowOf(search).lastEvaluatedJavascript?.startsWith("search(") == true }
        val call = shadowOf(search).lastEvaluatedJavascript
        assertTrue(call, call.endsWith("\"Rose Cafe\")"))
        val id = call.substringAfter("search(").substringBefore(",")
        send(search, "results", """{"id":$id,"list":[{"name":"Rose Cafe","address":"Hamza St, Qatif","city":"Qatif","phone":"0501234567","lat":26.55,"lng":50.01}]}""")

        compose.onNodeWithText("Hamza St, Qatif").performClick()
        compose.waitForIdle()
        assertEquals(PickedPlace(26.55, 50.01, "Hamza St, Qatif"), picked)
        assertEquals("0501234567", found?.phone)
        compose.onNodeWithText("Location set on the map").assertExists()
        // The map page is told where the pick marker goes.
        assertTrue(shadowOf(map).lastEvaluatedJavascript, shadowOf(map).lastEvaluatedJavascript.contains("26.55,50.01"))

        // A tap on the map moves the pin and keeps the address.
        send(map, "tap", """{"lat":26.6,"lng":50.05}""")
        assertEquals(PickedPlace(26.6, 50.05, "Hamza St, Qatif"), picked)
        assertEquals("setPick(26.6,50.05,'#F2A40F')", shadowOf(map).lastEvaluatedJavascript)
    }
}
