/*
 * Shows a chat thread's error text as a red, semibold subheadline item inside a lazy message list.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.TS

/** Error text inside the message list. */
@Composable
fun LazyItemScope.ChatErrorItem(thread: ChatThread) {
    // The error string is shown as given; the 40dp top padding sets it apart from the content
    // above it in the list.
    Text(
        thread.error, color = Brand.red,
        style = TS.Subheadline.brand(FontWeight.SemiBold),
        modifier = Modifier.padding(top = 40.dp),
    )
}
