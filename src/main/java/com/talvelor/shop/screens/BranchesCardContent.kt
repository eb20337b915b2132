/*
 * Shows the branch screen's card pieces: a row for one branch account, and a form for how branches
 * share their logo and colours. The row reads the current and main flags to choose its icon, pills
 * and action buttons. Its buttons either start a branch switch on the store in the caller's
 * coroutine scope or hand the account to a shared editing state. The form keeps its choices in
 * MutableState values the caller owns, so they outlive this class. Save sends those choices to the
 * store and reports the outcome through a toast.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.rr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Emits its rows straight into the caller's column, so the header row and the button row stack as
 * siblings of the other content there.
 */
@Composable
private fun ColumnScope.BranchCardRow(
    current: Boolean,
    isMain: Boolean,
    account: com.talvelor.shop.core.ShopAccount,
    staff: Int,
    scope: CoroutineScope,
    store: ShopStore,
    editing: MutableState<ShopAccount?>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(42.dp)
                .clip(rr(12.dp))
                .background(Brand.amber.copy(alpha = 0.9f)),
            contentAlignment = Alignment.Center,
        ) {
            SF(if (isMain) "building.2.fill" else "storefront.fill", Brand.amberInk, 20.dp)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Falls back to the account name when the shop name is empty; the weight lets
                // pills keep their width while a long name is cut to one line.
                Text((account.shop.ifEmpty { account.name }), style = brand(TS.Headline, heavy), modifier = Modifier.weight(1f), maxLines = 1)
                if (isMain) Pill(Lang.t("الرئيسي", "Main"), Color(0, 122, 255))
                if (current) Pill(Lang.t("مفتوح الحين", "Open now"), Brand.green)
            }
            // City, address and team size, skipping empty parts
            val meta = listOf(account.city, account.address, Lang.t("الفريق: $staff", "Team: $staff")).filter { it.isNotEmpty() }.joinToString(" · ")
            Text(meta, style = brand(TS.Caption), color = Brand.sub, maxLines = 1)
        }
    }
    // The button row is left out only for the current main branch. The current non-main branch
    // gets only the edit button, and a non-current main branch gets only the open button.
    if (!current || !isMain) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            if (!current) {
                CardButton(Lang.t("افتح هذا الفرع", "Open this branch"), "arrow.right.circle.fill", true, Modifier.weight(1f)) {
                    // The switch runs in the caller's scope because the click handler is not a
                    // coroutine.
                    scope.launch { store.switchBranch(account.id) }
                }
            }
            if (!isMain) {
                CardButton(Lang.t("تعديل الاسم والعنوان", "Edit name and address"), "pencil", false, Modifier.weight(1f)) {
                    // Only sets the shared state; whatever watches it is expected to open the
                    // editor for this account.
                    editing.value = account
                }
            }
        }
    }
}

internal class BranchesCardContent(
    private val scope: CoroutineScope, private val store: ShopStore,
    private val shared: MutableState<Boolean>, private val branchEdit: MutableState<Boolean>,
    private val busy: MutableState<Boolean>, private val toast: ToastState,
) {
    /**
     * Re-enters the caller's ColumnScope, so these items are laid out in that column.
     */
    @Composable fun Content(column: ColumnScope) { with(column) {
        Text(Lang.t("هوية الفروع", "Branch look"),
            style = brand(TS.Headline, heavy))
        Text(Lang.t("الشعار والألوان والإعلان اللي يشوفه العميل.",
            "The logo, colours and ad customers see."),
            color = Brand.sub, style = brand(TS.Subheadline))
        BigChoices(listOf(
            Choice(true,
                Lang.t("كل الفروع نفس الهوية", "Same look for all"),
                "square.on.square.fill",
                Lang.t("تتغير من المحل الرئيسي", "Set from the main shop")),
            Choice(false,
                Lang.t("كل فرع هويته", "Each branch its own"),
                "square.grid.2x2.fill",
                Lang.t("لكل فرع شعار وألوان", "Own logo and colours"))),
            selected = shared.value, columns = 2, onPick = { shared.value = it })
        // When the look is shared, the question is hidden, but branchEdit keeps its last value.
        if (!shared.value) {
            Text(Lang.t("مين يغيّر هوية الفرع؟", "Who changes a branch’s look?"),
                style = brand(TS.Subheadline, FontWeight.SemiBold))
            BigChoices(listOf(
                Choice(false, Lang.t("أنا فقط",
                    "Only me"), "person.fill.checkmark"),
                Choice(true, Lang.t("مدير الفرع أيضاً",
                    "Branch manager too"), "person.2.fill")),
                selected = branchEdit.value, columns = 2,
                onPick = { branchEdit.value = it })
        }
        PrimaryButton(Lang.t("حفظ", "Save"), busy = busy.value, onClick = {
            scope.launch { busy.value = true; try {
                // The edit flag is sent as true only when the look is not shared and branch
                // managers were allowed. For example, shared true with a leftover branchEdit true
                // sends edit false.
                store.branchRequest("branch_settings", mapOf("shared" to shared.value,
                    "edit" to (!shared.value && branchEdit.value)))
                toast.show(Lang.t("تم الحفظ", "Saved"))
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { toast.show(e.message ?: "") }
            finally { busy.value = false } }
        })
    } }
}
