/*
 * Lays out the support page inside a caller's column: a header, an urgent-support banner, a
 * message form and the list of earlier tickets. All form state lives in MutableState holders
 * passed in from outside, so this body reads them on recomposition and writes them from callbacks.
 * Sending passes those same holders to submit, and tapping a ticket calls openChat with its id.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.rr

import kotlinx.coroutines.CoroutineScope

/**
 * The class holds only references, and whoever creates it owns the state holders, so their values
 * outlive this object and stay shared with any other reader.
 */
class SupportPageBody(
    private val store: ShopStore,
    private val urgentOpen: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val nav: Nav,
    private val topics: List<String>,
    private val topic: MutableState<String>,
    private val title: MutableState<String>,
    private val message: MutableState<String>,
    private val files: MutableState<List<PendingFile>>,
    private val error: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val toast: ToastState,
) {
    /**
     * An operator extension on ColumnScope, so it can only be called where a column scope is in
     * reach, and its children go straight into that column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        PageHeader(
            Lang.t("تواصل مع فريق قمر", "Contact the Qamar team"),
            Lang.t("بنرد عليك هنا.", "We’ll reply right here."),
        )

        // Urgent support banner; the button opens the urgent support sheet.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(rr(20.dp))
                .background(Brand.red.copy(alpha = 0.08f))
                .border(1.dp, Brand.red.copy(alpha = 0.35f), rr(20.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                Modifier
                    .size(50.dp)
                    .clip(rr(14.dp))
                    .background(Brand.red),
                contentAlignment = Alignment.Center,
            ) {
                SF("light.beacon.max.fill", Color.White, 26.dp)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    Lang.t("دعم عاجل", "Urgent support"),
                    style = brand(TS.Headline, heavy),
                )
                Text(
                    Lang.t(
                        "شي وقف وقت الشغل؟ نرنّ جوالات فريق قمر لين أحد يرد عليك.",
                        "Something stopped during service? We ring the Qamar team’s phones until someone picks it up.",
                    ),
                    style = brand(TS.Subheadline),
                    color = Brand.sub,
                )
                // Only sets urgentOpen to true; showing the sheet is left to code that observes
                // that flag.
                PrimaryButton(
                    Lang.t("اطلب دعم عاجل", "Get urgent help"),
                    bg = Brand.red,
                    fg = Color.White,
                ) { urgentOpen.value = true }
            }
        }

        // Form
        RCard {
            Text(Lang.t("موضوعك", "Your topic"), style = brand(TS.Headline, heavy))
            // The identity lambda lets each topic string stand for itself, and choosing one writes
            // it back into topic.
            SegmentedStrip(topics, topic.value, { it }) { topic.value = it }
            // Gets the MutableState itself rather than its value, so the field can both show and
            // change the title.
            LabeledField(
                Lang.t("العنوان (اختياري)", "Title (optional)"),
                title,
                Lang.t("مثلاً: مشكلة في الدفع", "e.g. payment issue"),
            )
            LabeledField(
                Lang.t("رسالتك", "Your message"),
                message,
                Lang.t("اكتب تفاصيل الموضوع", "Describe the matter… (min 10 characters)"),
                minHeight = 120.dp,
            )
            // Files go in as a plain list and come back through onChange, which replaces the whole
            // list; attachment errors go to a toast, not to the error text below.
            AttachmentPicker(
                files = files.value,
                onChange = { files.value = it },
                onError = { toast.show(it) },
            )
            // An empty string means no error, so nothing is drawn; any other text shows in red
            // above the send button.
            if (error.value.isNotEmpty()) {
                Text(error.value, style = brand(TS.Footnote, heavy), color = Brand.red)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Takes up the spare width so the button sits at the row's end.
                Spacer(Modifier.weight(1f))
                // submit gets the holders, not their values, so it can set busy, error and the
                // fields itself; the button shows busy.value.
                PrimaryButton(
                    Lang.t("إرسال الرسالة", "Send message"),
                    busy = busy.value,
                ) { submit(files, store, scope, nav, topic, title, message, error, busy, toast) }
            }
        }

        Text(Lang.t("رسائلك", "Your messages"),
            style = brand(TS.Title3, heavy))
        // Shows the empty notice; the loop below then draws nothing.
        if (store.tickets.isEmpty()) {
            Text(
                Lang.t("ما أرسلت رسائل بعد.", "You haven’t sent any messages yet."),
                color = Brand.sub,
            )
        }
        // Reads store.tickets on each recomposition, and a tap opens the chat for that ticket's
        // id.
        store.tickets.forEach { t ->
            TicketRow(t) { openChat(nav, t.id) }
        }
    }
}
