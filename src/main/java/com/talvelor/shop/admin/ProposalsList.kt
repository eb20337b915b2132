/*
 * Compose pieces for field-visit proposals. ProposalsList lays the proposal cards out in as many
 * equal columns as fit the width. ProposalFields draws the visit form as controlled fields, each
 * reporting a change as a copied RProposal through onForm. The caller keeps the form, the dates
 * and the place and passes them back in. proposalToShop marks a visit as won once it has become a
 * shop.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.CityField
import com.talvelor.shop.ui.Lists
import com.talvelor.shop.ui.LocationPicker
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SoftButton
import java.util.Date
import kotlinx.coroutines.CoroutineScope

/** The visits as cards, one column per 354dp. */
@Composable
fun BoxWithConstraintsScope.ProposalsList(
    list: List<RProposal>,
    scope: CoroutineScope,
    ctx: Context,
    onToShop: (RProposal) -> Unit,
    onEdit: (RProposal) -> Unit,
) {
    // Rows of their own, not Grid: a card's FlowButtons would be clipped to the row's intrinsic height.
    val cols = maxOf(1, (maxWidth / 354.dp).toInt())
    // The column count is the width divided by 354dp, with at least 1, so a 720dp width gives 2
    // columns and 300dp gives 1.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked splits the list into rows of cols cards: 5 visits in 2 columns give rows of 2, 2
        // and 1.
        list.chunked(cols).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each card takes an equal weight of the row.
                row.forEach { p -> RCard(Modifier.weight(1f), proposalCardContent(p, scope, ctx, onToShop, onEdit)) }
                // Spacers fill a short last row so its cards stay as wide as those above; a row of
                // 1 in 2 columns gets 1 spacer.
                repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** The visit form: place, shop and contact, POS, status, dates, who visited, notes, Delete. */
@Composable
fun ColumnScope.ProposalFields(
    existing: RProposal?,
    form: RProposal,
    onForm: (RProposal) -> Unit,
    date: Date,
    onDate: (Date) -> Unit,
    follow: Date?,
    onFollow: (Date?) -> Unit,
    place: PickedPlace,
    onPlace: (PickedPlace) -> Unit,
    onDelete: () -> Unit,
) {
    // A found place fills the area with the second comma-separated part of its address. For
    // example, "A, B, C" gives B; "A" alone, or a blank second part, falls back to the place's
    // city.
    RField(Lang.t("مكان الزيارة", "Where you visited")) {
        // A found place fills only the fields still empty.
        LocationPicker(place, onPlace, 240.dp) { f ->
            onForm(form.copy(
                name = form.name.ifEmpty { f.name },
                area = form.area.ifEmpty { f.address.split(",").drop(1).firstOrNull()?.trim()?.ifEmpty { f.city } ?: f.city },
                city = form.city.ifEmpty { f.city },
                phone = form.phone.ifEmpty { f.phone },
            ))
        }
    }
    RField(Lang.t("اسم المحل", "Shop name"), required = true) { RText(form.name, { onForm(form.copy(name = it)) }) }
    RField(Lang.t("الحي / المنطقة", "Area"), required = true) { RText(form.area, { onForm(form.copy(area = it)) }) }
    RField(Lang.t("المدينة", "City")) { CityField(form.city) { onForm(form.copy(city = it)) } }
    RField(Lang.t("الشخص المسؤول", "Contact person")) { RText(form.contact, { onForm(form.copy(contact = it)) }) }
    RField(Lang.t("الجوال", "Phone")) {
        RText(form.phone, { onForm(form.copy(phone = it)) }, "05X XXX XXXX", keyboardType = KeyboardType.Phone)
    }
    RField(Lang.t("نظام نقاط البيع", "POS system")) {
        // Each label is Arabic or English by the current language; the stored value is the list
        // entry's v.
        BigChoices(Lists.pos.map { Choice(it.v, if (Lang.isArabic) it.ar else it.en) }, form.pos, 3) { onForm(form.copy(pos = it)) }
    }
    Text(Lang.t("الحالة", "Status"), style = brand(TS.Subheadline, FontWeight.SemiBold))
    // The chips show each status in words, and a tap stores that status on the form.
    FilterChips(AdminText.proposalStatuses.map { it to AdminText.proposal(it) }, form.status) { onForm(form.copy(status = it)) }
    // Disabled, and a null date is ignored, so the visit date always keeps a value.
    DateField(Lang.t("تاريخ الزيارة", "Visit date"), date, { if (it != null) onDate(it) }, enabled = false)
    // Unlike the visit date, the follow-up date can be cleared to null.
    DateField(Lang.t("موعد المتابعة", "Follow up on"), follow, onFollow)
    RField(Lang.t("زارهم", "Visited by")) { RText(form.by, { onForm(form.copy(by = it)) }) }
    RField(Lang.t("ملاحظات", "Notes")) { RText(form.notes, { onForm(form.copy(notes = it)) }, singleLine = false, minLines = 2) }
    // Delete appears only for a visit that already exists.
    if (existing != null) SoftButton(Lang.t("حذف", "Delete"), icon = "trash", tint = Brand.red, onClick = onDelete)
}

/** After the visit became a shop: marks the visit as signed up. */
suspend fun proposalToShop(p: RProposal, shopId: Int) {
    // Only a positive shop id marks the visit won; for 0 or less the visit's status is left as it
    // was.
    if (shopId > 0) proposalSave(p, mapOf("x_status" to "won"))
}
