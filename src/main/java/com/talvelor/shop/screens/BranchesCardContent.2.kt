package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.ToastState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. The selections and the busy flag are the caller's MutableStates,
 * which this card reads and writes.
 */
internal class BranchesCardContent(
    private val scope: CoroutineScope, private val store: ShopStore,
    private val shared: MutableState<Boolean>, private val branchEdit: MutableState<Boolean>,
    private val busy: MutableState<Boolean>, private val toast: ToastState,
) {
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
            selected = shared.value, columns = 2, onSelect = { shared.value = it })
        // The branchEdit choice is only hidden, not reset, when the look is shared, so its old
        // value stays in state.
        if (!shared.value) {
            Text(Lang.t("مين يغيّر هوية الفرع؟", "Who changes a branch’s look?"),
                style = brand(TS.Subheadline, FontWeight.SemiBold))
            BigChoices(listOf(
                Choice(false, Lang.t("أنا فقط",
                    "Only me"), "person.fill.checkmark"),
                Choice(true, Lang.t("مدير الفرع أيضاً",
                    "Branch manager too"), "person.2.fill")),
                selected = branchEdit.value, columns = 2,
                onSelect = { branchEdit.value = it })
        }
        PrimaryButton(Lang.t("حفظ", "Save"), busy = busy.value, onClick = {
            scope.launch { busy.value = true; try {
                // edit is only true when each branch has its own look, so a leftover branchEdit is
                // never sent with shared = true.
                store.branchRequest("branch_settings", mapOf("shared" to shared.value,
                    "edit" to (!shared.value && branchEdit.value)))
                toast.show(Lang.t("تم الحفظ", "Saved"))
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { toast.show(e.message ?: "") }
            finally { busy.value = false } }
        })
    } }
}
