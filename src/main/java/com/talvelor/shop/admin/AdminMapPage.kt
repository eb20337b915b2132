/*
 * Shows every shop in AdminStore.allShops that isn't archived on one map. Tapping a pin stores
 * that account in selected, which draws its card under the map. The card's Move action sets
 * placing, which opens LocationForm until the form is dismissed. Below the map, a line counts the
 * shops that have no location.
 */
package com.talvelor.shop.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.RCard

/** Every shop on one map; a pin shows its card with Manage and Move. */
@Composable
fun AdminMapPage() {
    val nav = LocalNav.current
    val selected = remember { mutableStateOf<RAccount?>(null) }
    val placing = remember { mutableStateOf<RAccount?>(null) }
    val shops = AdminStore.allShops.filter { !it.archived }
    AdminScroll(AdminSection.Map.title()) {
        ShopsMapView(shops, 520.dp, null) { selected.value = it }
        selected.value?.let { a -> RCard { AccountCardContent(nav, a, placing) } }
        // Counts only the non-archived shops shown on the map.
        val missing = shops.count { !it.hasLocation }
        if (missing > 0) Text(
            Lang.t("$missing محل بدون موقع.", "$missing shops have no location yet."),
            style = brand(TS.Subheadline), color = Brand.sub,
        )
    }
    // Drawn outside AdminScroll, so the form lies over the whole page rather than inside the
    // scroll.
    placing.value?.let { a -> LocationForm(a) { placing.value = null } }
}
