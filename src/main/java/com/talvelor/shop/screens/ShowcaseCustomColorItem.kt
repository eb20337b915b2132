/*
 * Draws one tappable colour tile for the showcase customization: a circle filled with the item's
 * hex colour, with a label below it. The tile whose hex string matches the custom's current colour
 * gets a thicker amber border and a checkmark. A tap stores that hex string in the custom under
 * the key "color".
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.hexColor
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/**
 * شريحة لون للورقة السفلية: دائرة باللون (إطار أعرض وعلامة ✓ عند الاختيار) وتسمية صغيرة. تضغط لاختيارها.
 */
@Composable
fun showcaseCustomColorItem(custom: ShowcaseCustom, item: Triple<String, String, String>) {
    // The match ignores case, so "#FFAA00" and "#ffaa00" count as the same colour. This one flag
    // sets the border and the checkmark.
    val sel = custom.color.equals(item.first, true)
    // The click lambda is remembered per custom and item pair, so the same instance is kept across
    // recompositions. The clip comes before the background and border, so both follow the 14dp
    // rounded shape.
    Column(
        Modifier.fillMaxSize().heightIn(min = 74.dp)
            .pressable(onClick = remember(custom, item) { { custom.set("color", item.first) } })
            .clip(rr(14.dp)).background(Brand.card).border(if (sel) 2.5.dp else 1.dp, if (sel) Brand.amber else Brand.line, rr(
                14.dp)).padding(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // If hexColor gives null for an unreadable string, the circle is drawn gray instead.
        Box(Modifier.size(34.dp).clip(CircleShape).background(hexColor(item.first) ?: Color.Gray).border(1.dp, Brand.line, CircleShape), contentAlignment = Alignment.Center) { if (sel) SF("checkmark", Color.White, 14.dp) }
        // maxLines = 1 keeps every label on a single line.
        Text(Lang.t(item.second, item.third), maxLines = 1, style = brand(TS.Caption, FontWeight.SemiBold))
    }
}
