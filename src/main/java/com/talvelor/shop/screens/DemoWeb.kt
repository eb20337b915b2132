/*
 * Shows a full-screen dialog hosting a WebView that loads the site's demo page in Arabic or
 * English, passing the session cookie first when one exists. Only the demo and login pages on the
 * site's host load inside the WebView. The sales, admin and app paths close the dialog, and every
 * other main-frame link goes to openLink. File inputs go through a GetContent launcher via the
 * shared fileCallback state, and a main-frame error sets failed so an error panel covers the page.
 */
package com.talvelor.shop.screens

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.FullDialog
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.barsPadding

private val DemoNavy = Color(0xFF192033)

@Composable
fun DemoWebScreen(onClose: () -> Unit) {
    val context = LocalContext.current
    var failed by remember { mutableStateOf(false) }
    // Holds the page's pending file-chooser callback between onShowFileChooser and the picker
    // result; remembered state lets the launcher lambda and the WebChromeClient share it.
    var fileCallback: ValueCallback<Array<Uri>>? by remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }

    // Delivers the picked image, or null when the user cancels, then clears the callback so it is
    // not answered again.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        fileCallback?.onReceiveValue(if (uri != null) arrayOf(uri) else null)
        fileCallback = null
    }

    FullDialog(onDismiss = onClose) {
        Box(Modifier.fillMaxSize().background(DemoNavy).barsPadding()) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx ->
                    WebView(ctx).apply {
                        // DemoNavy, so the view matches the surrounding box before the page paints.
                        setBackgroundColor(DemoNavy.toArgb())
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        webChromeClient = object : WebChromeClient() {
                            override fun onShowFileChooser(
                                wv: WebView?,
                                cb: ValueCallback<Array<Uri>>?,
                                params: FileChooserParams?
                            ): Boolean {
                                // An earlier chooser still waiting is answered with null first, so
                                // that request is closed before the new callback replaces it.
                                fileCallback?.onReceiveValue(null)
                                fileCallback = cb
                                // Returning true promises the callback will be invoked; if
                                // launching throws, the callback is dropped and false asks the
                                // WebView for default handling.
                                return try { pick.launch("image/*"); true } catch (_: Exception) { fileCallback = null; false }
                            }
                        }
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(view: WebView?, req: WebResourceRequest?): Boolean {
                                // Returning false lets the WebView load the URL itself; requests
                                // without a URL and subframe navigations always take this path.
                                val u = req?.url ?: return false
                                if (req.isForMainFrame == false) return false
                                val host = u.host
                                val path = u.path ?: ""
                                // Only the host is compared, so the scheme and port are ignored.
                                // For example, /en/jaras/demo or /web/login on the Brand.SITE host
                                // stays in the WebView.
                                if (host == Uri.parse(Brand.SITE).host && (path.endsWith("/jaras/demo") || path.endsWith("/talvelor/demo") || path.startsWith("/web/login"))) return false
                                if (host == Uri.parse(Brand.SITE).host) {
                                    // On the site's host, a path ending in /jaras/sales or
                                    // /talvelor/admin, for example, closes the dialog and cancels
                                    // the load.
                                    for (k in listOf("sales", "admin", "app")) {
                                        if (path.endsWith("/jaras/" + k) || path.endsWith("/talvelor/" + k)) { onClose(); return true }
                                    }
                                }
                                // Remaining main-frame links, including other hosts and other site
                                // paths, are handed to openLink and cancelled here.
                                openLink(context, u.toString())
                                return true
                            }
                            override fun onReceivedError(view: WebView?, req: WebResourceRequest?, error: WebResourceError?) {
                                // Failures of subresources or subframes leave the page visible;
                                // only the main frame shows the error panel.
                                if (req?.isForMainFrame == true) failed = true
                            }
                        }
                        // For example, with Lang.isArabic true the address is Brand.SITE +
                        // "/ar/jaras/demo".
                        val url = Brand.SITE + (if (Lang.isArabic) "/ar/jaras/demo" else "/en/jaras/demo")
                        // Pass the current Odoo session cookie to the WebView when there is one.
                        val cm = CookieManager.getInstance().apply { setAcceptCookie(true) }
                        val sid = Odoo.currentSessionId()
                        if (sid != null) {
                            // loadUrl runs in the setCookie completion callback, so the first
                            // request goes out only after the cookie write has finished.
                            cm.setCookie(Brand.SITE, "session_id=$sid; Path=/; Secure; HttpOnly") {
                                loadUrl(url)
                            }
                        } else {
                            loadUrl(url)
                        }
                    }
                },
            )
            // Drawn after the AndroidView in the same Box, so it covers the WebView. Nothing here
            // resets failed, so the panel stays until the dialog closes.
            if (failed) {
                Column(
                    Modifier.fillMaxSize().background(DemoNavy).padding(28.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    SF("wifi.exclamationmark", Brand.amber, 44.dp)
                    Text(Lang.t("ما قدرنا نفتح العرض. تأكد من الإنترنت وحاول مرة ثانية.", "We couldn’t open the showcase. Check the internet and try again."),
                        color = Color.White, textAlign = TextAlign.Center, style = brand(TS.Headline, FontWeight.Bold))
                    Box(Modifier.widthIn(max = 320.dp)) { PrimaryButton(Lang.t("إغلاق", "Close"), onClick = { onClose() }) }
                }
            }
        }
    }
}
