/*
 * Renders the closing card of a support chat as a lazy-list item and submits the customer's star
 * rating. ChatRatingItem reads thread.rating and thread.isTalvelor to pick what the card shows. In
 * the rating case it writes the picked stars and note into state holders that the caller owns. The
 * send button hands a RatingSubmitAction to the supplied runner, which calls thread.rate and, on
 * success, copies the stars and trimmed note back into the thread so later reads take the rated
 * branch. Failures reach the toast as text chosen by TextUtils.friendly.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.OdooError
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.rr

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no UI state of its own: stars and note come from the caller, so a half-made choice lives
 * as long as those holders and is shared with the submit action.
 */
internal class ChatRatingItem(
    private val thread: ChatThread,
    private val scope: CoroutineScope,
    private val stars: MutableIntState,
    private val note: MutableState<String>,
    private val toast: ToastState,
    // The support screen's runner for background actions.
    private val run: (CoroutineScope, ToastState, suspend () -> Unit) -> Unit,
) {
    /**
     * Emits one card per call; its rows depend first on thread.rating, then on thread.isTalvelor,
     * then on stars.intValue.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            // Modifier order matters: the top padding sits outside the clip, and the 18dp padding
            // comes after the border so the content stays inside the rounded outline; widthIn caps
            // the card at 760dp on wide screens.
            Column(
                    Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(top = 8.dp)
                            .clip(rr(20.dp)).background(Brand.card)
                            .border(1.dp, Brand.line, rr(20.dp)).padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(Lang.t("انتهت المحادثة", "This conversation is closed"),
                        style = brand(TS.Headline, heavy))
                // There are three cases: a rating exists, an isTalvelor thread waits for the other
                // side, or the customer can rate now.
                if (thread.rating > 0) {
                    // Already rated: show the given stars and any written note.
                    StarsRow(thread.rating, 26.dp)
                    if (thread.ratingNote.isNotEmpty()) {
                        Text(thread.ratingNote, color = Brand.sub,
                                textAlign = TextAlign.Center,
                                style = brand(TS.Subheadline))
                    }
                    // The thanks line shows only on the non-isTalvelor side.
                    if (!thread.isTalvelor) {
                        Text(Lang.t("شكراً على تقييمك 💛", "Thanks for rating us 💛"),
                                color = Brand.sub, style = brand(TS.Subheadline, FontWeight.SemiBold))
                    }
                } else if (thread.isTalvelor) {
                    Text(Lang.t("بانتظار تقييم المحل", "Waiting for the shop to rate us"),
                            color = Brand.sub, style = brand(TS.Subheadline))
                } else {
                    Text(Lang.t("كيف كانت خدمتنا؟", "How was our support?"), color = Brand.sub,
                            style = brand(TS.Subheadline, FontWeight.SemiBold))
                    // The row draws the shared star count, and onSelect writes the tapped value
                    // back, which recomposes this card with the new count.
                    StarsRow(stars.intValue, 36.dp,
                            onSelect = { stars.intValue = it })
                    // The note field and send button appear only once stars.intValue is above
                    // zero.
                    if (stars.intValue > 0) {
                        Box(Modifier.fillMaxWidth().clip(rr(12.dp)).background(Brand.page)
                                .padding(horizontal = 12.dp), contentAlignment = Alignment.TopStart) {
                            RText(note.value, { note.value = it },
                                    placeholder = Lang.t("تبي تضيف شي؟ (اختياري)",
                                            "Anything to add? (optional)"),
                                    singleLine = false)
                        }
                        // remember keyed on scope and thread reuses one click lambda across
                        // recompositions; stars and note need no key because the action holds
                        // their state objects and reads the current values only when it runs.
                        PrimaryButton(Lang.t("إرسال التقييم", "Send rating"), onClick = remember(scope, thread) { {
                            run(scope, toast, RatingSubmitAction(thread, toast, stars, note))
                        } })
                    }
                }
            }
        }
    }

}

private class RatingSubmitAction(
    private val thread: ChatThread,
    private val toast: ToastState,
    private val stars: MutableIntState,
    private val note: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Sends the star count and the note as they stand when the runner invokes the action, not
        // when the button was drawn.
        val r = runCatching { thread.rate(stars.intValue, note.value) }
        // The thread fields change only after rate returns without throwing, and the note is
        // stored trimmed, e.g. "  great " becomes "great".
        r.onSuccess { thread.rating = stars.intValue; thread.ratingNote = note.value.trim(); toast.show(Lang.t("شكراً على تقييمك 💛", "Thanks for rating us 💛")) }
            .onFailure { toast.show(TextUtils.friendly(it, Lang.t("تعذّر إرسال التقييم — جرّب مرة ثانية", "Couldn't send your rating — try again"))) }
    }
}

/** Error text for a toast: the server's own message, else [fallback]. */
internal object TextUtils {
    /**
     * For example, an OdooError whose message is "  " or null gives fallback, as does any other
     * exception type, whatever its message.
     */
    fun friendly(e: Throwable, fallback: String): String = (e as? OdooError)?.message?.ifBlank { null } ?: fallback
}
