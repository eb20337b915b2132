package com.talvelor.shop.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Notify
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Prefs
import java.util.Date
import java.util.concurrent.CancellationException

// لا يتكرّر التحميل قبل 30 ث إلا بالإجبار
object NoticeCenter {
    var items by mutableStateOf<List<Notice>>(emptyList())
    var seen by mutableStateOf<Date?>(null)
    var loading by mutableStateOf(false)
    private var lastLoad = 0L
    // أعلى هوية إعلان نبّهنا عنها
    private var lastAlerted = Prefs.int("talvelor-notice-alerted")

    val unread: Int get() = items.count { isNew(it) }

    /**
     * A notice without a date counts as time 0 and is never new; with no seen date every dated
     * notice is.
     */
    fun isNew(n: Notice): Boolean = (n.date?.time ?: 0L) > (seen?.time ?: 0L)

    suspend fun load(force: Boolean = false) {
        if (!force && System.currentTimeMillis() - lastLoad < 30_000) return
        // Stamped before the request, so a failed load also blocks retries for 30 s unless forced.
        lastLoad = System.currentTimeMillis()
        loading = true
        try {
            val data = Odoo.shared.getJSON("/talvelor/notices", mapOf("v" to (System.currentTimeMillis() / 1000).toString())) as Map<String, Any?>
            items = (data["items"] as? List<*>)?.mapNotNull { it as? Map<String, Any?> }?.map { Notice.from(it) } ?: emptyList()
            seen = Field.date(data["seen"])
            val fresh = items.filter { isNew(it) && it.id > lastAlerted }
            if (fresh.isNotEmpty()) {
                // في أول تحميل لا تنبيه، نحفظ أعلى هوية فقط
                if (lastAlerted > 0) fresh.take(3).forEach { n ->
                    Notify.post(n.id + 100_000, n.title, n.body.ifEmpty { n.shop }, n.kind == "urgent", n.link.takeIf { it.isNotEmpty() }?.let { "talvelor://open/$it" })
                }
                // Saved even on the first load, so later loads alert only for higher ids.
                lastAlerted = fresh.maxOf { it.id }
                Prefs.set("talvelor-notice-alerted", lastAlerted)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown; any other failure is swallowed and loading still resets.
            throw e
        } catch (_: Exception) {
        } finally {
            loading = false
        }
    }

    // لا يُرسَل شيء حين لا جديد
    suspend fun markSeen() {
        if (unread == 0) return
        // Set locally first; a failed server call does not undo it.
        seen = Date()
        try {
            Odoo.shared.call("x_talvelor_request", "create", listOf(mapOf("x_kind" to "notices_seen", "x_name" to "notices_seen")))
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) { }
    }
}
