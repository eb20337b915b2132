/*
 * Sets up the app's shared singletons, styles the system bars and shows the admin Compose root,
 * then turns incoming deep-link intents into navigation targets. Both onCreate and onNewIntent
 * pass the intent to handle, which only writes ShopStore.openSection and ShopStore.openHelpTopic
 * for the UI to read. Every touch down or up is reported to NetActivity before normal dispatch.
 */
package com.talvelor.shop

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.toArgb
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Appearance
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Keychain
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.NetActivity
import com.talvelor.shop.core.Notify
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.Ringer

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These init calls run before handle and setContent, so every singleton is set up before a
        // deep link is written to ShopStore or any screen is composed.
        Prefs.init(applicationContext)
        Odoo.init(applicationContext)
        Keychain.init(applicationContext)
        Lang.init()
        Appearance.init()
        ShopStore.init()
        Ringer.app = applicationContext
        Notify.init(applicationContext)

        // Edge-to-edge: navy status bar, transparent navigation bar.
        val navy = Brand.navy.toArgb()
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(navy),      // light icons/text
            navigationBarStyle = SystemBarStyle.auto(0, 0),  // transparent
        )

        // Handles the launch intent here; intents that arrive while the activity exists come
        // through onNewIntent instead.
        handle(intent)

        setContent { AdminRoot() }
    }

    // Any touch down or up counts as user activity.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val a = ev.actionMasked
        // Move events are ignored, so a single drag reports two touches rather than one per
        // movement.
        if (a == MotionEvent.ACTION_DOWN || a == MotionEvent.ACTION_UP) NetActivity.touched()
        return super.dispatchTouchEvent(ev)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    // Deep links: `talvelor://open/<section>`, `talvelor://help/<topic>` (also under the
    // `jaras` scheme) and URLs whose path ends in /talvelor|jaras/help or /talvelor|jaras/shop.
    // Pure navigation targets, no server calls.
    private fun handle(intent: Intent?) {
        val data = intent?.data ?: return
        when {
            // Custom scheme: host names the screen.
            data.scheme == "talvelor" || data.scheme == "jaras" -> {
                // With no path segment this is an empty string, so a help link still opens Help
                // with an empty topic; any host other than help or open changes nothing.
                val first = data.pathSegments.firstOrNull().orEmpty()
                when (data.host) {
                    "help" -> { ShopStore.openHelpTopic = first; ShopStore.openSection = AppSection.Help }
                    "open" -> AppSection.from(first)?.let { ShopStore.openSection = it }
                }
            }
            // The custom-scheme branch is tested first, so talvelor and jaras links never reach
            // these path checks.
            data.path.orEmpty().let {
                it.endsWith("/talvelor/help") || it.endsWith("/jaras/help")
            } -> {
                val fragment = data.fragment
                if (!fragment.isNullOrEmpty()) ShopStore.openHelpTopic = fragment.removePrefix("help-")
                // The topic query parameter is read after the fragment, so it wins: path
                // /talvelor/help with topic=returns and fragment help-shipping ends with topic
                // returns.
                data.getQueryParameter("topic")?.let { ShopStore.openHelpTopic = it }
                ShopStore.openSection = AppSection.Help
            }
            data.path.orEmpty().let {
                it.endsWith("/talvelor/shop") || it.endsWith("/jaras/shop")
            } -> {
                // A shop URL without a fragment returns with nothing changed; a help- fragment
                // opens Help on that topic, and anything else is tried as a section name.
                val frag = data.fragment ?: return
                when {
                    frag.startsWith("help-") -> {
                        ShopStore.openHelpTopic = frag.removePrefix("help-")
                        ShopStore.openSection = AppSection.Help
                    }
                    else -> AppSection.from(frag)?.let { ShopStore.openSection = it }
                }
            }
        }
    }
}
