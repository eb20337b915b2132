package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.SearchBox
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

/** Searchable shop picker. */
@Composable
fun ShopPickerField(shopId: Int, onPick: (Int) -> Unit) {
    var isOpen by remember { mutableStateOf(false) }
    // This is remembered at field level, not inside the sheet, so closing and reopening the picker
    // keeps the last search text.
    var query by remember { mutableStateOf("") }
    // This is null when shopId matches no account. The row then shows the placeholder text in the
    // muted colour.
    val selected = AdminStore.account(shopId)
    Row(Modifier.fillMaxWidth().heightIn(min = 52.dp)
        .pressable { isOpen = true }
        .clip(rr(12.dp))
        .background(Brand.card)
        .border(1.dp, Brand.line, rr(12.dp))
        .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically) {
        SF("storefront", Brand.amber, 20.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            selected?.title ?: Lang.t("اختر المحل", "Choose a shop"),
            style = TS.Body.brand(FontWeight.SemiBold),
            color = if (selected == null) Brand.sub else Brand.ink,
            modifier = Modifier.weight(1f))
        SF("chevron.forward", Brand.sub, 14.dp)
    }
    if (isOpen) {
        RSheet(Lang.t("اختر المحل", "Choose a shop"), { isOpen = false }) {
            Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SearchBox(query, Lang.t("ابحث باسم المحل", "Search shop name")) { query = it }
                Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // An empty query lists every shop. Otherwise the match is a case-insensitive
                    // substring test on title, name and city joined by single spaces, so a query
                    // containing a space can match across two fields.
                    AdminStore.allShops
                        .filter { query.isEmpty() || (it.title + " " + it.name + " " + it.city).contains(query, true) }
                        .forEach { shop ->
                            val isSelected = shop.id == shopId
                            Row(Modifier.fillMaxWidth().heightIn(min = 56.dp)
                                .pressable { onPick(shop.id); isOpen = false }
                                .clip(rr(14.dp))
                                .background(if (isSelected) Brand.amber.copy(alpha = 0.15f) else Brand.card)
                                .border(1.dp, if (isSelected) Brand.amber else Brand.line, rr(14.dp))
                                .padding(horizontal = 14.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(shop.title, style = TS.Headline.brand(heavy))
                                    // When the city is empty the separator is left out, so the
                                    // line never ends with a dangling " · ".
                                    Text(AdminText.status(shop.status) +
                                        if (shop.city.isEmpty()) "" else " · ${shop.city}",
                                        style = TS.Caption.brand(), color = Brand.sub)
                                }
                                if (isSelected) SF("checkmark", Brand.amber, 18.dp)
                            }
                        }
                }
            }
        }
    }
}
