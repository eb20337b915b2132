package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.core.Notify
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Prefs
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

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
            val data = Odoo.shared.getJSON("/talvelor/notices", mapOf("v" to (System.currentTimeMillis() / 1000).toString()))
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

/** The bell: the unread count as a badge; a tap lists the notices. Closing the list marks them
 *  seen; a notice with a link hands it to [open]. */
@Composable
fun NoticeBell(open: (String) -> Unit) {
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { NoticeCenter.load() }
    // markSeen runs on the store's scope, so it finishes even when the bell leaves the screen.
    fun close() { shown = false; ShopStore.scope.launch { NoticeCenter.markSeen() } }
    Box(Modifier.pressable { shown = true; ShopStore.scope.launch { NoticeCenter.load(true) } }.padding(8.dp)) {
        SF("bell.fill", Brand.amber, 24.dp)
        val n = NoticeCenter.unread
        if (n > 0) Text(
            "$n", Modifier.align(Alignment.TopEnd).background(Brand.red, CircleShape).padding(horizontal = 5.dp),
            color = Color.White, style = brand(TS.Caption2, FontWeight.Bold),
        )
    }
    if (shown) RSheet(Lang.t("الإشعارات", "Notices"), { close() }) {
        if (NoticeCenter.items.isEmpty()) Text(Lang.t("ما فيه إشعارات", "No notices yet"), color = Brand.sub, style = brand(TS.Subheadline))
        NoticeCenter.items.forEach { n ->
            RCard(Modifier.pressable(enabled = n.link.isNotEmpty()) { close(); open(n.link) }) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    SF(n.icon, n.tint, 22.dp)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(n.title, style = brand(TS.Headline, FontWeight.Bold))
                        if (n.body.isNotEmpty()) Text(n.body, color = Brand.sub, style = brand(TS.Subheadline))
                        Text(DateText.ago(n.date), color = Brand.sub, style = brand(TS.Caption))
                    }
                    if (NoticeCenter.isNew(n)) Box(Modifier.size(9.dp).background(Brand.amber, CircleShape))
                }
            }
        }
    }
}
