/*
 * Binds the profile's review link to a single-line RText that uses the URI keyboard type.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.ShopProfile

internal class ReviewField(private val p: MutableState<ShopProfile>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val review = p.value.review
        // A sample map link goes in the third argument slot, and input is written back unvalidated
        // through a profile copy.
        com.talvelor.shop.ui.RText(review, { p.value = p.value.copy(review = it) }, "https://maps.app.goo.gl/…", keyboardType = KeyboardType.Uri, singleLine = true)
    }
}
