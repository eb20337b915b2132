/*
 * Builds a start screen that fades and slides in as `alpha` rises. It shows a greeting, two role
 * cards chosen by `store.isTalvelorAdmin()`, a remember-my-choice toggle, a loader, an error line
 * and a sign-out link. All state lives in holders passed in by the caller: the screen reads
 * `alpha`, `busy` and `error`, and writes `rememberChoice` and `confirmOut`. It also hands `busy`,
 * `error` and `scope` on to the card builders. The `invoke` extension needs a
 * `BoxWithConstraintsScope` receiver, so it has to be called inside a `BoxWithConstraints` that
 * supplies `maxHeight`.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.pressable
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to state owned elsewhere, so a change made through any of these holders is
 * seen by the caller as well as by this screen.
 */
private class StartChooserContent(
    val alpha: State<Float>,
    val wide: Boolean,
    val store: ShopStore,
    val greeting: String,
    val rememberChoice: MutableState<Boolean>,
    val busy: MutableState<Boolean>,
    val scope: CoroutineScope,
    val error: MutableState<String>,
    val confirmOut: MutableState<Boolean>,
) {

    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // The viewport height serves as the inner column's minimum height, so short screens scroll
        // while tall ones are filled, and it sets the 700dp threshold for the larger header.
        val h = maxHeight
        // Scrollable column filling the viewport; the inner column is at least
        // as tall as the viewport.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(min = h)
                .padding(24.dp)
                .graphicsLayer {
                    // The qualifier is needed because the `graphicsLayer` scope has its own
                    // `alpha` property. Reading the state inside this block defers the read to the
                    // layer, so animating it redraws rather than recomposes.
                    alpha = this@StartChooserContent.alpha.value
                    // The offset shrinks as `alpha` grows: at 0 the content sits 16dp lower, at
                    // 0.5 it sits 8dp lower, and at 1 it is in place.
                    translationY = (1f - this@StartChooserContent.alpha.value) * 16.dp.toPx()
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(26.dp),
        ) {
            // The large gap, and the 78dp mark below, apply only when the screen is both wide and
            // taller than 700dp. For example, wide at 800dp gets 60dp, while wide at 640dp gets
            // 4dp.
            Spacer(Modifier.height(if (wide && h > 700.dp) 60.dp else 4.dp))

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                BellMark(size = if (wide && h > 700.dp) 78.dp else 56.dp)
                Text(
                    greeting, style = brandSize(30.sp, FontWeight.Black),
                    color = Color.White, textAlign = TextAlign.Center,
                )
                Text(
                    Lang.t("وش تبي تفتح؟", "What would you like to open?"),
                    style = brand(TS.Title3, FontWeight.SemiBold), color = Color.White.copy(alpha = 0.75f),
                )
            }

            // Two role cards: one pair for admins, another for everyone else.
            val cards: List<@Composable (Modifier) -> Unit> = if (store.isTalvelorAdmin()) listOf(
                adminCard(store, rememberChoice, wide, busy),
                adminErrorCard(store, scope, rememberChoice, busy, error, wide),
            ) else listOf(
                userCardA(store, rememberChoice, wide, busy),
                userCardB(store, rememberChoice, wide, busy),
            )

            // side by side when wide, stacked otherwise
            Box(Modifier.widthIn(max = 760.dp)) {
                if (wide) {
                    // `IntrinsicSize.Min` together with each card's `fillMaxHeight` makes both
                    // cards as tall as the taller one.
                    Row(
                        Modifier.height(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(18.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // `weight(1f)` splits the width equally. At the full 760dp cap, minus the
                        // 18dp gap, each card is 371dp wide.
                        cards.forEach { card -> card(Modifier.weight(1f).fillMaxHeight()) }
                    }
                } else {
                    // Stacked cards get a bare `Modifier`, so each keeps its own natural size.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalAlignment = Alignment.Start,
                    ) { cards.forEach { card -> card(Modifier) } }
                }
            }

            // remember-my-choice toggle, capped at 420dp wide
            Box(Modifier.widthIn(max = 420.dp)) {
                // Switching on only sets `rememberChoice`. Switching off also calls
                // `saveStartDefault("ask")`.
                ToggleRow(
                    text = Lang.t("افتح اختياري تلقائياً المرة الجاية", "Open my choice automatically next time"),
                    checked = rememberChoice.value,
                    textColor = Color.White.copy(alpha = 0.85f),
                    onChange = { v ->
                        rememberChoice.value = v
                        if (!v) store.saveStartDefault("ask")
                    },
                )
            }

            // The loader appears only while `busy` is true. Because `busy` and `error` are read
            // here, changes to either recompose this part of the screen.
            if (busy.value) TalvelorLoader(size = 44.dp, onDark = true)
            val err = error.value
            // An empty string means no error, so nothing is shown.
            if (err.isNotEmpty()) Text(err, color = Color.White, style = brand(TS.Footnote))

            // Tapping does not sign out; it only sets `confirmOut` to true, and whatever observes
            // that flag handles the rest.
            Text(
                Lang.t("تسجيل الخروج", "Sign out"),
                modifier = Modifier.pressable { confirmOut.value = true }.padding(8.dp),
                color = Color.White.copy(alpha = 0.7f),
                style = brand(TS.Subheadline, FontWeight.SemiBold),
            )
            Spacer(Modifier.height(30.dp))
        }
        }
    }
}
