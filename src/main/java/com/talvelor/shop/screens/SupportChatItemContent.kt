/*
 * Renders a single support-chat message as one lazy-list row, picking it from items by index and
 * choosing its side by comparing the message's fromTalvelor flag with the thread's isTalvelor
 * flag. The column stacks an optional file view, then either a deleted placeholder or a linkified
 * text bubble, then an optional delete action and a caption line. The composable neither deletes
 * nor opens menus itself: a long press writes the message into menuFor and the delete action
 * writes its id into deleteId, so whoever holds those states reacts to the change.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr

// One message row of the support chat list; own-side messages are aligned to the end.
class SupportChatItemContent(
    val items: kotlin.collections.List<ChatMsg>,
    val thread: ChatThread,
    val ctx: android.content.Context,
    val menuFor: androidx.compose.runtime.MutableState<ChatMsg?>,
    val deleteId: androidx.compose.runtime.MutableState<Int?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
      // idx must be a valid index into items, or the list access throws; for example, fromTalvelor
      // true in a thread whose isTalvelor is true gives mine = true, so the row is arranged at the
      // end.
      val m = items[idx]; val mine = m.fromTalvelor == thread.isTalvelor
      Row(
        modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        // The 50dp gap sits on the side opposite the bubble, keeping own messages off the start
        // edge and other messages off the end edge.
        Column(
          modifier = Modifier.padding(start = if (mine) 50.dp else 0.dp, end = if (mine) 0.dp else 50.dp),
          horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
          verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
          if (m.hasFile) ChatFileView(m, mine)
          // A deleted message shows only this placeholder and never its text, even when the text
          // is non-empty.
          if (m.deleted) {
            Row(
              modifier = Modifier.border(1.dp, Brand.line, rr(18.dp)).padding(horizontal = 14.dp, vertical = 10.dp),
              horizontalArrangement = Arrangement.Start,
              verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
              SF("trash", Brand.sub, 16.dp)
              Spacer(Modifier.width(6.dp))
              Text(Lang.t("تم حذف الرسالة", "Message deleted"), color = Brand.sub,
                style = brand(TS.Subheadline).copy(fontStyle = FontStyle.Italic))
            }
          } else if (m.text.isNotEmpty()) {
            val linked = linkify(m.text, if (mine) Brand.amberInk else Brand.amber)
            // Links open on their own tap (linkify's link annotations); a long press anywhere
            // else opens the message menu.
            Text(
              linked,
              style = brand(TS.Body).copy(color = if (mine) Brand.amberInk else Brand.ink),
              modifier = Modifier
                .clip(rr(18.dp))
                .background(if (mine) Brand.amber else Brand.card)
                .border(1.dp, if (mine) Color.Transparent else Brand.line, rr(18.dp))
                .combinedClickable(
                  onLongClick = { menuFor.value = m },
                  onClick = {}
                )
                .padding(horizontal = 14.dp, vertical = 10.dp),
            )
          }
          // Only file messages with empty text get this action, and ownership here is checked with
          // thread.isMine rather than the local mine flag.
          if (m.hasFile && thread.isMine(m) && m.text.isEmpty()) {
            Text(Lang.t("حذف", "Delete"), style = brand(TS.Caption, FontWeight.SemiBold), color = Brand.sub,
              modifier = Modifier.pressable { deleteId.value = m.id })
          }
          // The edited suffix is dropped for deleted messages, and this caption line is drawn for
          // every message, even one with no file and no text.
          Text(caption(thread, m) + if (m.edited && !m.deleted) Lang.t(" · معدّلة", " · edited") else "",
            style = brand(TS.Caption2), color = Brand.sub)
        }
      }
    }
}
