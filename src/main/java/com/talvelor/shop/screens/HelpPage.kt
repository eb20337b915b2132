/*
 * Shows a searchable list of help topics and opens one as its own pushed page. `HelpPage` keeps
 * the query in local state and re-filters `HelpTopic.search(q)` on every recomposition. Each match
 * is a row that pushes `HelpTopicView` onto the navigator. A topic requested elsewhere through
 * `ShopStore.openHelpTopic` is taken once and cleared. `HelpTopicView` splits the topic with
 * `parts()` and lays out its picture, intro, numbered steps and optional tip. Its button hands the
 * topic's section back through `ShopStore.openSection` after popping to the root.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/** Help: search the topics; a topic opens with its steps, tip, picture and a button to its section. */
@Composable
fun HelpPage() {
    val nav = LocalNav.current
    // The query lives only in this composition, so it starts empty each time the page is opened
    // again.
    var q by remember { mutableStateOf("") }
    // A link naming a topic opens it once.
    val linked = ShopStore.openHelpTopic
    // The effect is keyed on the pending topic, so it reruns whenever `openHelpTopic` changes, and
    // clearing it restarts the effect with null, which does nothing.
    LaunchedEffect(linked) {
        if (linked != null) {
            // The store field is cleared before pushing, so returning to this page or a later
            // recomposition does not open the same topic a second time.
            ShopStore.openHelpTopic = null
            // An id that `find` does not recognise is still cleared, so the link is simply dropped
            // without opening anything.
            HelpTopic.find(linked)?.let { t -> nav.push { HelpTopicView(t) } }
        }
    }
    DashPage(AppSection.Help.title()) {
        SearchBox(q, Lang.t("ابحث في المساعدة", "Search help")) { q = it }
        val found = HelpTopic.search(q)
        // The empty-result message and the loop below read the same `found` list, so exactly one
        // of them has anything to draw.
        if (found.isEmpty()) Text(Lang.t("ما لقينا شي، جرّب كلمة ثانية", "Nothing found — try another word"), color = Brand.sub)
        for (t in found) Row(
            Modifier.fillMaxWidth().pressable { nav.push { HelpTopicView(t) } }.clip(rr(16.dp)).background(Brand.card)
                .border(1.dp, Brand.line, rr(16.dp)).padding(14.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SF(t.icon, Brand.amber, 24.dp)
            Text(t.title, Modifier.weight(1f), style = brand(TS.Headline, FontWeight.SemiBold))
            SF("chevron.forward", Brand.sub, 14.dp)
        }
    }
}

/** One help topic: picture, intro, numbered steps, tip, and a go-to button. */
@Composable
fun HelpTopicView(topic: HelpTopic) {
    val ctx = LocalContext.current
    val nav = LocalNav.current
    val (intro, steps, tip) = topic.parts()
    // The picture is cached per topic id and language code, so switching the language reloads it;
    // a null result leaves the page without an image.
    val picture = remember(topic.id, Lang.code) { topic.picture(ctx) }
    DashPage(topic.title) {
        picture?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxWidth().clip(rr(18.dp)), contentScale = ContentScale.FillWidth) }
        if (intro.isNotEmpty()) Text(intro, style = brand(TS.Body))
        // Steps are numbered from the index plus one, so the first step reads 1 inside its amber
        // circle.
        steps.forEachIndexed { i, s ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.size(28.dp).clip(CircleShape).background(Brand.amber), contentAlignment = Alignment.Center) {
                    Text("${i + 1}", color = Brand.amberInk, style = brand(TS.Subheadline, FontWeight.Bold))
                }
                Text(s, Modifier.weight(1f), style = brand(TS.Body))
            }
        }
        // The tip is nullable, and the tinted row is drawn only when the topic has one.
        if (tip != null) Row(
            Modifier.fillMaxWidth().clip(rr(16.dp)).background(Brand.tint).padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            SF("lightbulb.fill", Brand.amber, 20.dp)
            Text(tip, Modifier.weight(1f), style = brand(TS.Subheadline))
        }
        // No button is offered when the topic has no section, or when its section is Help itself.
        topic.section?.takeIf { it != AppSection.Help }?.let { sec ->
            PrimaryButton(Lang.t("افتح ${sec.title()}", "Open ${sec.title()}"), icon = sec.icon) {
                // The pushed pages are cleared first, and then the section is handed over through
                // `ShopStore.openSection` for the root to act on.
                nav.popToRoot(); ShopStore.openSection = sec
            }
        }
    }
}
