package com.talvelor.shop.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.talvelor.shop.admin.AdminForm
import com.talvelor.shop.admin.DateField
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RField
import kotlinx.coroutines.launch

// ===================== Place form (create + edit) =====================

@Composable
private fun SalesPlaceForm(
    store: SalesStore,
    place: SalesPlace,
    isNew: Boolean,
    onBack: () -> Unit,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Edits go into this local copy, and `place` is only used to seed it. Nothing is sent until
    // save() calls upsertPlace.
    var p by remember { mutableStateOf(place) }
    val saving = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    // Who visited — defaults to store.name; "__other" reveals a free-name field.
    var visitor by remember { mutableStateOf(if (place.by.isEmpty()) store.name else place.by) }
    var other by remember { mutableStateOf("") }
    // This lists store.name first, then the team, then the current place.by, so a past visitor
    // outside the team stays selectable. Empty names are dropped and duplicates are collapsed.
    val names = (listOf(store.name) + store.team + listOf(place.by)).filter { it.isNotEmpty() }.distinct()

    fun save() {
        scope.launch {
            saving.value = true
            err.value = ""
            // "__other" takes the trimmed free-text name. If that is blank, or the selection is
            // empty, the next line falls back to store.name.
            val byVal = if (visitor == "__other") other.trim() else visitor
            // Every save, edits included, overwrites date with store.period and lastVisit with
            // yyyymd().
            val out = p.copy(
                by = if (byVal.isEmpty()) store.name else byVal,
                date = store.period,
                lastVisit = yyyymd(),
            )
            val err0 = Backend.upsertPlace(out)
            // Saving is cleared before either outcome, so the form unlocks even when an error is
            // shown.
            saving.value = false
            if (err0 == null) onSaved() else {
                // Matching is on the lowercased message. The branches run in order, so a message
                // with both "network" and "401" shows the network text.
                val m = err0.lowercase()
                // Unrecognised errors show the raw message cut to 140 characters.
                err.value = when {
                    m.contains("failed to fetch") || m.contains("networkerror") || m.contains("network")
                            || m.contains("failed to connect") || m.contains("connect timeout") ||
                        m.contains("socket") ->
                        Lang.t("📵 ما في اتصال بالشبكة. حاول مرّة ثانية.",
                            "📵 No network connection — please try again.")
                    m.contains("401") || m.contains("permission") || m.contains("jwt") || m.contains("oauth") ->
                        Lang.t("⛔ صلاحية مرفوضة — سجّل خروج وادخل مرّة ثانية.",
                            "⛔ Permission denied — please sign out and back in.")
                    m.contains("duplicate key") ->
                        Lang.t("⚠️ هذا المكان مضاف مسبقاً.", "⚠️ This place already exists.")
                    else -> err0.take(140)
                }
            }
        }
    }

    AdminForm(
        title = if (isNew) Lang.t("مكان جديد", "New place") else p.name,
        saving = saving.value, error = err.value,
        onBack = onBack,
        onSave = { save() },
    ) {
        RField(Lang.t("مين زار؟", "Who visited?"), flat = true) {
            Select(
                options = names.map { it to it },
                selected = visitor, onSelect = { visitor = it }, allLabel = null,
            )
        }
        // The typed name stays in `other` after switching away, but save() ignores it unless
        // "__other" is selected.
        if (visitor == "__other") {
            RField(Lang.t("الاسم", "Name")) {
                TextField(other, { other = it }, Lang.t("اسم الشخص", "Person's name"),
                    modifier = Modifier.fillMaxWidth(), singleLine = true)
            }
        }
        RField(Lang.t("اسم المحل", "Shop name"), hint = true) {
            TextField(p.name, { p = p.copy(name = it) }, Lang.t("اسم المكان", "Place name"),
                modifier = Modifier.fillMaxWidth(), singleLine = true)
        }
        RField(Lang.t("الحي / المنطقة", "Area"), hint = true) {
            TextField(p.area, { p = p.copy(area = it) }, Lang.t("مثال: العليا", "e.g. Olaya"),
                modifier = Modifier.fillMaxWidth(), singleLine = true)
        }
        RField(Lang.t("المدينة", "City")) {
            TextField(p.city, { p = p.copy(city = it) }, Lang.t("مثال: الرياض", "e.g. Riyadh"),
                modifier = Modifier.fillMaxWidth(), singleLine = true)
        }
        RField(Lang.t("الشخص المسؤول", "Contact person")) {
            TextField(p.contact, { p = p.copy(contact = it) }, Lang.t("اسم المسؤول / الصاحب", "Owner's name"),
                modifier = Modifier.fillMaxWidth(), singleLine = true)
        }
        RField(Lang.t("الجوال", "Phone")) {
            TextField(p.phone, { p = p.copy(phone = it) }, "05xxxxxxxx",
                modifier = Modifier.fillMaxWidth(), singleLine = true)
        }
        RField(Lang.t("نظام نقاط البيع", "POS system")) {
            POSSystemField(value = p.pos, onChange = { p = p.copy(pos = it) })
        }
        RField(Lang.t("الحالة", "Status"), flat = true) {
            FilterChips(
                items = placeStatuses.map { it.id to Lang.t(it.ar, it.en) },
                selected = p.status, onSelect = { p = p.copy(status = it) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        DateField(Lang.t("موعد متابعة", "Follow-up date"), value = p.follow, onChange = { p = p.copy(follow = it) })
        RField(Lang.t("ملاحظات", "Notes")) {
            TextField(p.notes, { p = p.copy(notes = it) }, Lang.t("أي ملاحظات عن المكان…", "Any notes about the place…"),
                modifier = Modifier.fillMaxWidth(), singleLine = false, minLines = 3)
        }
    }
}
