/*
 * Shows a dialog for adding a batch of shop places, plus a reusable status chip row. Input lives
 * in state remembered by the composable. Save first checks that an area and at least one name were
 * entered, then stores the area and city in Prefs and calls the suspending onAdd in a coroutine. A
 * result starting with "ok:" closes the dialog, and any other result is shown as an error. The
 * name count under the text box is recomputed on each recomposition.
 */
package com.talvelor.shop.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.font.FontWeight

import com.talvelor.shop.admin.AdminForm
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText

import kotlinx.coroutines.launch

/**
 * Status chips; picking the status that is already current does nothing.
 */
@Composable
fun QuickStatus(current: String, onPick: (String) -> Unit) {
    // The keys are the first element of each SalesPlace.statuses pair, and the guard means callers
    // only hear about real status changes.
    BigChoices(
        PlacesKit.statusItems(SalesPlace.statuses.map { it.first }),
        current,
        columns = 3,
        onPick = { if (it != current) onPick(it) },
    )
}

/**
 * Bulk import: paste many shop names at once, one per line.
 * The area, city, who and status chips are shared across the batch.
 */
@Composable
fun PlacesBulkForm(
    who: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onAdd: suspend (names: List<String>, addr: String, city: String, who: String, status: String) -> String,
) {
    val scope = rememberCoroutineScope()
    // Area and city start from the values saved under these Prefs keys by the last submit that
    // passed validation, or empty when nothing is stored.
    val addr = remember { mutableStateOf(Prefs.str("places-last-area") ?: "") }
    val city = remember { mutableStateOf(Prefs.str("places-last-city") ?: "") }
    val names = remember { mutableStateOf("") }
    // Defaults to the id of the first who entry, and an empty who list leaves "" here, which onAdd
    // then receives unchanged.
    val pickedWho = remember { mutableStateOf(who.firstOrNull()?.first ?: "") }
    val status = remember { mutableStateOf("todo") }
    // busy is true while onAdd runs and is passed to AdminForm, and error holds the message the
    // form shows.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    AdminForm(
        title = Lang.t("أضف أماكن كثيرة مرة وحدة", "Add many places at once"),
        onDismiss = onDismiss,
        saveTitle = Lang.t("أضفها", "Add them"),
        busy = busy.value,
        error = error.value,
        onSave = {
            val list = PlacesKit.names(names.value)
            val a = addr.value.trim()
            when {
                // The area is checked before the names, so when both are missing only the area
                // message appears.
                a.isEmpty() -> error.value =
                    Lang.t("اكتب الشارع أو المنطقة", "Enter the street or area")
                list.isEmpty() -> error.value =
                    Lang.t("اكتب اسم محل واحد على الأقل", "Enter at least one shop name")
                else -> {
                    // The old error is cleared and busy is set before the coroutine starts.
                    busy.value = true
                    error.value = ""
                    // These are saved before onAdd returns, so they are kept as the next defaults
                    // even if adding fails.
                    Prefs.set("places-last-area", a)
                    Prefs.set("places-last-city", city.value.trim())
                    // The coroutine uses this composition's scope, so it is cancelled if the form
                    // leaves the screen before onAdd returns.
                    scope.launch {
                        val r = onAdd(list, a, city.value.trim(), pickedWho.value, status.value)
                        busy.value = false
                        // Any reply without the "ok:" prefix counts as a failure, and the raw
                        // string is appended in parentheses after the message.
                        if (r.startsWith("ok:")) onDismiss()
                        else error.value =
                            Lang.t("ما قدرنا نضيفها", "Couldn’t add them") + " (" + r + ")"
                    }
                }
            }
        },
    ) {
        Text(
            Lang.t(
                "الصق أسماء المحلات هنا، كل اسم في سطر. الأسماء الموجودة من قبل في نفس المنطقة ما تتكرر.",
                "Paste the shop names here, one per line. Names already saved in the same area aren’t added twice.",
            ),
            color = Brand.sub,
        )
        RField(Lang.t("الشارع / المنطقة", "Street / area")) {
            RText(addr.value, { addr.value = it }, placeholder = Lang.t("مثلاً: شارع حمزة", "e.g. Hamza Street"))
        }
        RField(Lang.t("المدينة", "City")) {
            RText(city.value, { city.value = it }, placeholder = Lang.t("مثلاً: القطيف", "e.g. Qatif"))
        }
        RField(Lang.t("أسماء المحلات (كل اسم في سطر)", "Shop names (one per line)")) {
            RText(names.value, { names.value = it }, singleLine = false, minLines = 8)
        }
        // Uses the same PlacesKit.names parsing as onSave, so the number shown matches what would
        // be submitted.
        val count = PlacesKit.names(names.value).size
        if (count > 0) {
            Text(
                Lang.t("$count اسم", "$count name(s)"),
                color = Brand.sub,
                style = brand(TS.Footnote, FontWeight.SemiBold),
            )
        }
        Text(Lang.t("مين يزورها؟", "Who visits them?"), style = brand(TS.Subheadline, FontWeight.SemiBold))
        BigChoices(who.map { (id, lbl) -> Choice(id, lbl) }, pickedWho.value, columns = 2, onPick = { pickedWho.value = it })

        Text(Lang.t("الحالة", "Status"), style = brand(TS.Subheadline, FontWeight.SemiBold))
        // Only these four status keys are offered here, while QuickStatus uses every status key in
        // SalesPlace.statuses.
        BigChoices(
            PlacesKit.statusItems(listOf("todo", "visited", "interested", "follow")),
            status.value,
            columns = 2,
            onPick = { status.value = it },
        )
    }
}
