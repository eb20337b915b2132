/*
 * Draws a controlled one-line search field that holds no text of its own. The caller passes the
 * query in and stores every edit reported through `onQueryChange`. The placeholder is drawn in the
 * decoration box only while the query is empty. The clear icon appears only while it is not empty,
 * and it reports an empty string through the same callback.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/** A one-line search field with a magnifier; the cross empties it. */
@Composable
fun SearchBox(query: String, placeholder: String, onQueryChange: (String) -> Unit) {
    // The row is kept at least 48dp tall, and the field takes the width left between the icons.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).background(Brand.card, rr(12.dp))
            .border(1.dp, Brand.line, rr(12.dp)).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SF("magnifyingglass", Brand.sub, 18.dp)
        BasicTextField(
            query, onQueryChange, Modifier.weight(1f), singleLine = true,
            textStyle = brand(TS.Body).copy(color = Brand.ink), cursorBrush = SolidColor(Brand.amber),
            decorationBox = { inner ->
                Box {
                    // The placeholder is drawn before `inner()` inside the Box, so the typed text
                    // and cursor sit on top of it.
                    if (query.isEmpty()) Text(placeholder, color = Brand.sub, style = brand(TS.Body), maxLines = 1)
                    inner()
                }
            },
        )
        // Clearing works through the caller's callback, so the field empties only if the caller
        // stores the empty string.
        if (query.isNotEmpty()) SF("xmark.circle.fill", Brand.sub, 18.dp, Modifier.pressable { onQueryChange("") })
    }
}
