/*
 * Writes a void status to a single Odoo commission record and then refreshes through loadExtra.
 * Any failure other than cancellation is silently dropped.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.MutableState
import com.talvelor.shop.core.Odoo
import java.util.concurrent.CancellationException

/** يلغي العمولة (x_status = void) ويعيد تحميل العمولات والأماكن */
internal  suspend  fun voidCommission(
    c: RCommission,
    com: MutableState<List<RCommission>>,
    places: MutableState<List<Pair<Int?, String?>>>,
) {
    try {
         // Odoo's write takes a list of record ids and a field map, so only x_status on c.id
         // changes.
         Odoo.shared.call(
            "x_jaras_commission", "write", listOf(listOf(c.id),
                mapOf("x_status" to "void")
            ))
         loadExtra(com, places)
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not swallowed by the catch-all below.
        throw e
    } catch (e: Exception) {
// الخطأ يتجاهل
    }
}
