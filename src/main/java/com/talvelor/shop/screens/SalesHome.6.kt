package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.launch

// ---------------- الأماكن ----------------

@Composable
private fun SalesPlacesPane(store: SalesStore, state: ToastState, ) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These keys must match the when branches below. Any other key falls through to showing every
    // place.
    var filter by remember { mutableStateOf("mine") }   // mine / free / todo / interested / due / all
    var query by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<SalesPlace?>(null) }   // null=مغلق, SalesPlace()=جديد, أو عنصر
    var showForm by remember { mutableStateOf(false) }
    var claimTarget by remember { mutableStateOf<SalesPlace?>(null) }
    var showClaim by remember { mutableStateOf(false) }
    var showBulk by remember { mutableStateOf(false) }   // إضافة دفعة دفعة من زر الأماكن

    val all = store.places
    // The count covers all places, not just those passing the current filter. It is added to the
    // chip label only when above zero.
    val freeCount = all.count { it.free }
    val chips = listOf(
        Choice("mine", Lang.t("أماكني", "My places")),
        Choice("free", Lang.t("متاحة للحجز", "Up for grabs") + if (freeCount > 0) " ($freeCount)" else ""),
        Choice("todo", Lang.t("أزورها", "To visit")),
        Choice("interested", Lang.t("مهتمين", "Interested")),
        Choice("due", Lang.t("متابعات", "Follow-ups")),
        Choice("all", Lang.t("كل الأماكن", "All places")),
    )
    BigChoices(chips, filter, perRow = 3) { filter = it }

    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        SoftButton(Lang.t("+ أماكن كثيرة", "+ Add many places"), modifier = Modifier.weight(1f), onClick = { showBulk = true })
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // A fresh SalesPlace() in editing marks a new entry. The form stays composed while
            // editing is non-null, and its close callback resets editing to null.
            PrimaryButton(Lang.t("+ مكان جديد", "+ New place"), onClick = { showForm = true; editing = SalesPlace() })
        }
    }

    RField(Lang.t("بحث", "Search")) { RText(query, { query = it }, Lang.t("ابحث بالاسم أو المنطقة", "Search name or area")) }

    val list = all.filter { p ->
        val pass = when (filter) {
            "mine" -> store.mine(p)
            "free" -> p.free
            "todo" -> store.mine(p) && p.status == "todo"
            "interested" -> store.mine(p) && p.status == "interested"
            "due" -> store.mine(p) && p.due
            else -> true
        }
        if (!pass) return@filter false
        if (query.isEmpty()) return@filter true
        // Fields are joined with spaces before matching, so a query containing a space can match
        // across two adjacent fields. Matching ignores case.
        listOf(p.name, p.area, p.city, p.contact, p.phone, p.salesName).joinToString(" ").contains(query, ignoreCase = true)
    }

    if (list.isEmpty()) Text(Lang.t("ما فيه شي هنا", "Nothing here"), color = Brand.sub, modifier = Modifier.padding(vertical = 20.dp))

    list.forEach { p ->
        RCard {
            SalesPlaceCard(p, store, scope, state, ctx, {
                claimTarget = it; showClaim = true
            }, {
                editing = it; showForm = true
            })
        }
    }

    // The delegated state is copied to a local so the null check can smart-cast it for the form.
    val ed = editing
    if (ed != null) {
        SalesPlaceForm(store, ed, showForm, { editing = null }, { state.show(Lang.t("تم الحفظ", "Saved")) })
    }

    // --- إضافة كثيرة: لي أو للفريق ---
    if (showBulk) {
        val bulkOptions = listOf("me" to Lang.t("أنا أزورها", "I’ll visit them"), "team" to Lang.t("متاحة للفريق كله", "Up for grabs for the team"))
        PlacesBulkForm(bulkOptions, onClose = { showBulk = false }, onSubmit = { lines, city, area, target, area2 ->
            val resVal = PlacesKit.addMany(lines, city, area, target == "me", null, area2)
            if (resVal.startsWith("ok:")) {
                val resultText = PlacesKit.resultText(resVal)
                // After a successful bulk add, the filter jumps to where the new places land ("me"
                // goes to mine, "team" goes to free) and the store reloads. The raw result is
                // returned to the form either way, including non-"ok:" results.
                state.show(resultText); filter = if (target == "me") "mine" else "free"; store.load()
            }
            resVal
        })
    }

    // مربع تأكيد الحجز
    TalvelorConfirm(showClaim, "hand.raised.fill", Lang.t("احجز الزيارة", "Claim this visit"),
        Lang.t("المكان يصير باسمك، وعندك ٧ أيام تزوره وتسجّل الزيارة. لو ما زرته خلال ٧ أيام يرجع متاح لباقي الفريق.",
            "The place becomes yours. You have 7 days to visit and log it. If you don’t, it goes back to the team."),
        Lang.t("احجزها", "Claim it"),
        onDismiss = { showClaim = false },
        onConfirm = {
            val p = claimTarget
            if (p != null) scope.launch {
                // A null result from store.claim means success. Only then is the target cleared
                // and the list switched to "mine" so the claimed place is visible. "own" and any
                // other value keep the target and only show a message.
                when (store.claim(p)) {
                    null -> { state.show(Lang.t("احجزناها لك — ٧ أيام", "Claimed — 7 days")); claimTarget = null; filter = "mine" }
                    "own" -> state.show(Lang.t("هذه منطقتك", "That\'s your area"))
                    else -> state.show(Lang.t("الحجز ما تم — أعد المحاولة", "Claim failed — try again"))
                }
            }
        })
}
