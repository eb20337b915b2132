/*
 * Draws four admin chips: three set the add-shop, invoice and showcase MutableState flags passed
 * in, and the demo-cashier chip launches a coroutine that marks busy, fetches the demo shop id and
 * opens that shop in cashier mode.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.StartChoice

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal data class ShopsAdminChips(
    val scope: CoroutineScope,
    val adding: MutableState<Boolean>,
    val newInvoice: MutableState<Boolean>,
    val showcase: MutableState<Boolean>,
    val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        ChipButton(Lang.t("إضافة محل", "Add shop"), "plus", ChipStyle.Primary, { adding.value = true })
        ChipButton(Lang.t("فاتورة", "Invoice"), "doc.badge.plus") { newInvoice.value = true }
        ChipButton(Lang.t("العرض للعميل", "Showcase"), "play.rectangle.fill") { showcase.value = true }
        ChipButton(Lang.t("كاشير تجريبي", "Demo cashier"), "play.fill") {
            scope.launch {
                // Set before the suspending calls, so busy stays true while the demo shop is
                // opened.
                busy.value = true
                try {
                    val id = AdminStore.demoShopId()
                    ShopStore.adminOpen(id, StartChoice.Cashier)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // Other failures are ignored.
                }
                // Reached after success or a swallowed failure; a rethrown cancellation leaves
                // this line unrun.
                busy.value = false
            }
        }
    }
}
