package com.talvelor.shop.screens

import android.content.Context
import android.net.Uri

import androidx.compose.ui.text.AnnotatedString

import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.ShopStore

/**
 * Tapping a link. A link naming a known help topic jumps to that topic
 * (set ShopStore.openHelpTopic + switch to Help); any other URL goes to openLink.
 */
private fun linkTap(text: AnnotatedString, ctx: Context): (Int) -> Unit = { offset ->
    text.getStringAnnotations("URL", offset, offset).firstOrNull()?.let { a ->
        val topic = helpIdFromLink(a.item)
        // A tap outside any URL annotation does nothing. A help id that HelpTopic.find cannot
        // resolve is opened as an ordinary link.
        if (topic != null && HelpTopic.find(topic) != null) {
            ShopStore.openHelpTopic = topic
            ShopStore.openSection = AppSection.Help
        } else openLink(ctx, a.item)
    }
}

/** The help topic id a link names (`talvelor|jaras://help/<id>`, `…/help#<id>` or `#help-<id>`), or null. */
fun helpIdFromLink(url: String): String? {
    val u = Uri.parse(url)
    val frag = u.fragment.orEmpty()
    return when {
        u.scheme == "talvelor" || u.scheme == "jaras" -> if (u.host == "help") u.pathSegments.firstOrNull() else null
        u.path.orEmpty().let { it.endsWith("/talvelor/help") || it.endsWith("/jaras/help") } -> frag.removePrefix("help-").ifEmpty { null }
        frag.startsWith("help-") -> frag.removePrefix("help-")
        else -> null
    }
}
