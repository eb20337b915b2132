/*
 * Builds the body of a proposal card as a composable lambda over ColumnScope: a header with name,
 * location and status pills, caption lines for contact, POS, dates and author, optional notes, a
 * quick status control, and action buttons. Status changes are saved through proposalSave in the
 * given coroutine scope. Shop creation and editing go back to the caller through toShop and
 * editing. Calls and maps open through Contact with the passed Context.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Contact
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.screens.QuickStatus
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.SF
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns a lambda instead of drawing directly, so the caller places it inside its own column; p
 * is captured, so a changed proposal needs a new call.
 */
internal fun proposalCardContent(
    p: RProposal,
    scope: CoroutineScope,
    ctx: Context,
    toShop: (RProposal) -> Unit,
    editing: (RProposal) -> Unit
): @Composable ColumnScope.() -> Unit {
  return {
    Row(verticalAlignment = Alignment.Top) {
      Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(p.name, style = brand(TS.Headline, heavy))
        Row(verticalAlignment = Alignment.CenterVertically) {
          SF("mappin.and.ellipse", Brand.sub, 14.dp)
          Spacer(Modifier.width(4.dp))
          // Empty parts are dropped before joining, so area "North" with an empty city shows just
          // "North" with no stray separator.
          Text(
              listOf(p.area, p.city).filter { it.isNotEmpty() }.joinToString(" · "),
              color = Brand.sub,
              style = brand(TS.Subheadline, FontWeight.SemiBold))
        }
      }
      Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Pill(AdminText.proposal(p.status), AdminText.proposalColor(p.status))
        if (p.followDue) {
          Pill(Lang.t("حان وقت المتابعة", "Follow up due"), Brand.red)
        }
      }
    }
    // Shown only when contact or POS has text; the POS label is added only when POS itself is
    // non-empty.
    if (p.contact.isNotEmpty() || p.pos.isNotEmpty()) {
      Text(
          listOf(
                  p.contact,
                  if (p.pos.isEmpty()) "" else Lang.t("نقاط البيع: ", "POS: ") + p.pos)
              .filter { it.isNotEmpty() }
              .joinToString(" · "),
          color = Brand.sub,
          style = brand(TS.Caption))
    }
    // Always rendered, even when all three parts are empty and the text is blank; it turns red
    // when follow-up is due, matching the pill above.
    Text(
        listOf(
                p.date?.let { Lang.t("الزيارة ", "Visited ") + DateText.day(it) } ?: "",
                p.followDate?.let { Lang.t("المتابعة ", "Follow up ") + DateText.day(it) }
                    ?: "",
                if (p.by.isEmpty()) "" else Lang.t("بواسطة ", "By ") + p.by)
            .filter { it.isNotEmpty() }
            .joinToString(" · "),
        color = if (p.followDue) Brand.red else Brand.sub,
        style = brand(TS.Caption))
    if (p.notes.isNotEmpty()) {
      Text(p.notes, style = brand(TS.Subheadline), maxLines = 4)
    }
    // Keyed on p and scope, so the handler is rebuilt when the proposal changes and its p.date
    // check sees current data.
    val quickStatus: (String) -> Unit =
        remember(p, scope) {
          { k ->
            val v = mutableMapOf<String, Any>("x_status" to k)
            // Leaving "todo" stamps today's visit date when none is set yet.
            if (k != "todo" && p.date == null) v["x_date"] = Field.day(Date())
            // Saving is asynchronous and nothing here changes p, so the shown status updates only
            // when the caller passes a new proposal.
            scope.launch { proposalSave(p, v) }
            // Makes the lambda return Unit rather than the Job from launch, matching the (String)
            // -> Unit type.
            Unit
          }
        }
    QuickStatus(p.status, quickStatus)
    FlowButtons {
      // Offered for visits marked as signed up.
      if (p.status == "won") {
        Button(
            onClick = { toShop(p) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp)) {
              SF("building.2.fill", Brand.amberInk, 14.dp)
              Spacer(Modifier.width(6.dp))
              Text(Lang.t("إنشاء المتجر", "Create shop"))
            }
      }
      // The button is left out when there is no phone.
      p.phone.takeIf { it.isNotEmpty() }?.let { phone ->
        OutlinedButton(
            onClick = {
              Contact.call(ctx, phone)
              Unit
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp)) {
              SF("phone.fill", Brand.amber, 14.dp)
              Spacer(Modifier.width(6.dp))
              Text(Lang.t("اتصل", "Call"))
            }
      }
      // Uses the coordinates as both position and query in a geo URI; without hasLocation the
      // chain yields null and the map button is left out.
      p.takeIf { it.hasLocation }?.let { "geo:${it.lat},${it.lng}?q=${it.lat},${it.lng}" }?.let { url ->
        OutlinedButton(
            onClick = {
              Contact.open(ctx, url)
              Unit
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp)) {
              SF("map", Brand.amber, 14.dp)
              Spacer(Modifier.width(6.dp))
              Text(Lang.t("الخريطة", "Map"))
            }
      }
      // Unlike the other actions, edit is offered whatever the status or data.
      OutlinedButton(
          onClick = { editing(p) },
          modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(10.dp)) {
            SF("pencil", Brand.amber, 14.dp)
            Spacer(Modifier.width(6.dp))
            Text(Lang.t("تعديل", "Edit"))
          }
    }
  }
}
