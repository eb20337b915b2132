/*
 * Renders QRView for an order link at 320 dp, draws the composed view into a bitmap and decodes it
 * with ZXing's QRCodeReader. Native graphics mode makes drawing produce real pixels. The decoded
 * text must equal the link that Brand.orderURL builds and also a fixed, encoded URL on the test
 * server, so the test checks both the drawing and the link's encoding.
 */
package com.talvelor.shop.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.talvelor.shop.TestStub
import com.talvelor.shop.core.Brand
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRTest {
    @get:Rule val compose = createComposeRule()

    @Before fun setUp() { TestStub.setUp() }

    /** The QR drawn for an order link reads back as that link. */
    @Test fun orderLinkQrDecodesToTheLink() {
        // The token mixes a space, a slash, a non-ASCII letter and a plus. The last assertion
        // expects them as +, %2F, %C3%A4 (the letter's UTF-8 bytes) and %2B.
        val link = Brand.orderURL("Tk 7/ä+")
        lateinit var view: View
        // The host View is captured so that its pixels can be drawn into a bitmap below.
        compose.setContent { view = LocalView.current; QRView(link, Modifier.size(320.dp)) }
        compose.waitForIdle()
        // The screen as drawn, on white: the card's padding is the code's quiet zone.
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The canvas is filled with white first, so transparent areas read as light.
        Canvas(shot).apply { drawColor(android.graphics.Color.WHITE); view.draw(this) }
        val px = IntArray(shot.width * shot.height)
        shot.getPixels(px, 0, shot.width, 0, 0, shot.width, shot.height)
        // The ARGB pixels become luminance and are binarized, then decoded; decode throws if it
        // finds no code.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(shot.width, shot.height, px)))).text
        assertEquals(link, text)
        assertEquals(TestStub.server.url() + "/r?t=Tk+7%2F%C3%A4%2B", text)
    }
}
