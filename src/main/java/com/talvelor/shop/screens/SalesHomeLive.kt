package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.RequestQuote
import androidx.compose.material.icons.outlined.RocketLaunch
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Grid
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
// The second design of the sales home (SalesHome.5.kt), uncalled: kept out of the build (build/exclude.txt).
/**
 * Null until the first successful load; the values are never partly filled.
 */
private data class SalesCounts(val customers: Int, val onboarding: Int, val renewals: Int)

@Composable
private fun SalesHomeLive(api: SalesApi, toast: ToastState, onOpenDrawer: () -> Unit, onNavigate: (SDest) -> Unit) {
    // Loads counts of customers, accounts mid-onboarding, and renewals due or overdue.
    var counts by remember { mutableStateOf<SalesCounts?>(null) }
    /**
     * Keyed on Unit, so the load runs once when this screen enters composition, not on
     * recomposition.
     */
    LaunchedEffect(Unit) {
        try {
            val ws = api.workspaceList()
            // The customer count is simply the number of workspaces returned, whatever their
            // state.
            val customers = ws.size
            // An account counts as onboarding only when x_state is a JSON object whose "key" is
            // exactly "onboarding". A missing, null or non-object state is not counted.
            val onboarding = ws.count { (it["x_state"] as? org.json.JSONObject)?.optString("key") == "onboarding" }
            val due = api.renewalsCompany()
            val today = java.time.LocalDate.now()
            // A renewal counts when its date is today or earlier, so overdue ones are included.
            // Only the first ten characters are parsed, so a timestamp such as
            // "yyyy-MM-ddTHH:mm:ss" reads as its date part. A blank or unparseable value counts as
            // not due rather than failing the whole load.
            val renewals = due.count { r ->
                Field.str(r["x_next_renewal"]).isNotEmpty() && runCatching {
                    java.time.LocalDate.parse(Field.str(r["x_next_renewal"]).take(10))
                }.getOrNull()?.let { !it.isAfter(today) } == true
            }
            counts = SalesCounts(customers, onboarding, renewals)
        } catch (_: Exception) { /* counts stay blank — the cards still work */ }
    }
    // A salesman landing with one card per destination.
    val tiles: List<Triple<String, ImageVector, String>> = listOf(
        Triple("customers",  Icons.Outlined.Groups,               Lang.t("العملاء", "My Customers")),
        Triple("onboarding", Icons.Outlined.RocketLaunch,         Lang.t("عملاء جدد", "Onboarding")),
        Triple("renewals",   Icons.Outlined.Autorenew,            Lang.t("تجديدات مستحقة", "Renewals due")),
        Triple("salesonly",  Icons.Outlined.RequestQuote,         Lang.t("عروض السعر الحرة", "Free-form quotations")),
        Triple("prices",     Icons.Outlined.LocalOffer,           Lang.t("الأسعار والعروض", "Prices and promo codes")),
        Triple("guides",     Icons.AutoMirrored.Outlined.MenuBook, Lang.t("الأدلة والدورات", "Guides and Courses")),
    )
    Column(Modifier.fillMaxSize()) {
        AppBar(TopTab.PARTNER.title, onOpenDrawer)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Column {
                Text(Lang.t("مساحة البيع", "Sales Workspace"), style = MaterialTheme.typography.displaySmall)
                Text(
                    Lang.t("اختر ما تريد فعله — كل خيار بصفحته المستقلة", "Pick an action — each has its own screen"),
                    style = MaterialTheme.typography.bodyMedium, color = Brand.sub
                )
            }
            // Copied into a local because a delegated state property cannot be smart-cast; every
            // tile then reads the same snapshot.
            val q = counts
            // Two tiles per row: six tiles give three rows.
            tiles.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    for ((id, icon, title) in row) {
                        // Only the Customers tile has a subtitle: its count, or a prompt until counts load.
                        val sub: String?
                        val subTone: Color?
                        if (id == "customers") {
                            // While counts is null, whether still loading or after a failed load,
                            // the tile shows the prompt instead of a number.
                            sub = q?.let { Lang.t("${it.customers} عميل", "${it.customers} customers") }
                                ?: Lang.t("فتح المساحة", "Open workspace")
                            subTone = null
                        } else {
                            sub = null
                            subTone = null
                        }
                        // The tile id doubles as the destination key, so renaming an id changes
                        // where the tile navigates.
                        WowTile(Modifier.weight(1f), title = title, icon = icon, subtitle = sub, subtitleColor = subTone, onClick = { onNavigate(SDest.H(id)) })
                    }
                    // A row with only one tile gets an equal-weight spacer, so that tile keeps
                    // half the width instead of stretching across. With six tiles every row is
                    // full, but adding a seventh relies on this.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}