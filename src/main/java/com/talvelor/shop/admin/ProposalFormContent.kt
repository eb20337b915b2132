/*
 * Renders the editable body of a proposal form inside a column, with every field reading from
 * state hoisted by the caller and writing edits straight back to it. Shop details, POS system,
 * status, visited-by and notes all live in the single p state, while the place, visit date,
 * follow-up date and delete confirmation each have their own state. Nothing here saves or deletes;
 * the caller acts on these states.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.CityField
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.Lists
import com.talvelor.shop.ui.LocationPicker
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SoftButton
import java.util.Date

/** The proposal form body — the place the visit was made, the shop + its basics, the status,
 *  the dates, the notes, and Delete for an existing proposal. */
@Composable
internal fun ColumnScope.ProposalFormContent(
    proposal: RProposal?,
    where: MutableState<PickedPlace>,
    p: MutableState<RProposal>,
    date: MutableState<Date>,
    follow: MutableState<Date?>,
    confirmDelete: MutableState<Boolean>
) {
    // The first field: where you went.
    RField(Lang.t("مكان الزيارة", "Where you visited")) {
        LocationPicker(where.value, { where.value = it })
    }
    RField(Lang.t("اسم المحل", "Shop name"), required = true) {
        // Each edit stores a copy of p.value with just one field changed, so the caller's state
        // always holds a complete proposal and every other field stays as it was.
        RText(p.value.name, { p.value = p.value.copy(name = it) })
    }
    RField(Lang.t("الحي / المنطقة", "Area"), required = true) {
        RText(p.value.area, { p.value = p.value.copy(area = it) })
    }
    RField(Lang.t("المدينة", "City")) {
        CityField(p.value.city) { p.value = p.value.copy(city = it) }
    }
    RField(Lang.t("الشخص المسؤول", "Contact person")) {
        RText(p.value.contact, { p.value = p.value.copy(contact = it) })
    }
    RField(Lang.t("الجوال", "Phone")) {
        RText(p.value.phone, { p.value = p.value.copy(phone = it) },
            placeholder = "05X XXX XXXX", keyboardType = KeyboardType.Phone)
    }
    // Their POS brand.
    RField(Lang.t("نظام نقاط البيع", "POS system")) {
        BigChoices(
            choices = Lists.pos.map {
                // The label follows the current language, but the stored selection is it.v, so the
                // saved POS value is the same whichever language is active.
                Choice(it.v, if (Lang.isArabic) it.ar else it.en)
            },
            selected = p.value.pos,
            columns = 3
        ) { p.value = p.value.copy(pos = it) }
    }
    Text(Lang.t("الحالة", "Status"), style = brand(TS.Subheadline, FontWeight.SemiBold))
    // Each status is paired with its display text from AdminText.proposal, and the highlighted
    // chip is whichever one matches p.value.status.
    FilterChips(
        options = AdminText.proposalStatuses.map { it to AdminText.proposal(it) },
        selection = p.value.status,
        onSelect = { p.value = p.value.copy(status = it) }
    )
    // A null from the picker is ignored here, so the visit date always keeps a value; the
    // follow-up field below passes null through, letting it be cleared.
    DateField(Lang.t("تاريخ الزيارة", "Visit date"), date.value, { if (it != null) date.value = it })
    DateField(Lang.t("موعد المتابعة", "Follow up on"), follow.value, { follow.value = it })
    RField(Lang.t("زارهم", "Visited by")) {
        RText(p.value.by, { p.value = p.value.copy(by = it) })
    }
    RField(Lang.t("ملاحظات", "Notes")) {
        RText(p.value.notes, { p.value = p.value.copy(notes = it) }, singleLine = false, minLines = 2)
    }
    // Only an existing proposal can be deleted.
    if (proposal != null) {
        // Tapping only sets confirmDelete to true; the actual deletion happens wherever the caller
        // reads that flag.
        SoftButton(Lang.t("حذف", "Delete"), icon = "trash", tint = Brand.red) { confirmDelete.value = true }
    }
}
