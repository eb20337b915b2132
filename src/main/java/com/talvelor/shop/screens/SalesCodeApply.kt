/*
 * Submits a sales code by creating an "apply" request record on the server, then reads that
 * record's result field back and turns it into a localized message. The busy flag is raised before
 * the calls and lowered in finally on every path. On "ok" the input is cleared and the dashboard
 * reloaded before the message is shown.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore
import java.util.concurrent.CancellationException

internal suspend fun applySalesCode(
    code: String,
    account: ShopAccount,
    store: ShopStore,
    busy: MutableState<Boolean>,
    field: MutableState<String>,
    msg: MutableState<String>,
) {
        setSalesCardBusy(busy, true)
        try {
            val created = Odoo.shared.call(
                "x_jaras_code_req",
                "create",
                listOf(mapOf("x_kind" to "apply", "x_code" to code, "x_account_id" to account.id)),
            )
            // create answers with an id or with a list of ids
            val id = (created as? Number)?.toInt()
                ?: ((created as? List<*>)?.firstOrNull() as? Number)?.toInt()
                ?: 0
            // The read is made even when the id fell back to 0, and a missing row leaves row null.
            val read = Odoo.shared.call("x_jaras_code_req", "read", listOf(listOf(id), listOf("x_result")))
            val row = (read as? List<*>)?.firstOrNull() as? Map<*, *>
            val result = Field.str(row?.get("x_result"))
            msg.value = when (result) {
                "ok" -> {
                    field.value = ""
                    store.loadDashboard()
                    Lang.t("حفظنا الكود ✓", "Code saved ✓")
                }
                "not_found" -> Lang.t("ما لقينا هذا الكود. تأكد منه.", "We couldn’t find this code. Please check it.")
                "locked" -> Lang.t("ما يتغير الكود بعد أول دفعة.", "The code can’t change after your first payment.")
                else -> Lang.t("ما قدرنا نحفظ الكود", "We couldn’t save the code")
            }
        } catch (e: CancellationException) {
            // Cancellation is caught first and rethrown, so it is not shown as an error message
            // even though it is also an Exception.
            throw e
        } catch (e: Exception) {
            // Any other failure shows its message, or an empty string if it has none.
            msg.value = e.message ?: ""
        } finally {
            setSalesCardBusy(busy, false)
        }
}
