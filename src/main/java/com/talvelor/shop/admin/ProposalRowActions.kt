/*
 * Renders the action chips for one proposal row. The add-as-shop and edit taps only store the
 * proposal in the caller's state holders, and the caller reacts to that change.
 */
package com.talvelor.shop.admin

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang
import com.talvelor.shop.screens.openLink

@Composable
fun ProposalRowActions(p: RProposal, ctx: Context, toShop: MutableState<RProposal?>, editing: MutableState<RProposal?>) {
    if (p.phone.isNotEmpty()) ChipButton(Lang.t("اتصال", "Call"), "phone.fill") { callPhone(ctx, p) }
    // Proposals whose status is won or lost get no add-as-shop chip.
    if (p.status != "won" && p.status != "lost") {
        ChipButton(Lang.t("إضافة كمحل", "Add as shop"), "storefront", ChipStyle.Primary) { toShop.value = p }
    }
    ChipButton(Lang.t("تعديل", "Edit"), "pencil") { editing.value = p }
}

private fun callPhone(ctx: Context, p: RProposal) {
    // Whitespace is stripped, so a number like "050 123 4567" becomes tel:0501234567.
    openLink(ctx, "tel:${p.phone.filterNot { it.isWhitespace() }}")
}
