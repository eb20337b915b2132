package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.StatTile
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private fun readTab(state: MutableState<String>): String = state.value
private fun setTab(state: MutableState<String>, v: String) { state.value = v }
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun goTab(state: MutableState<String>, t: String) {
    setTab(state, t)
    // Also stores the tab under "rnsl-tab" in Prefs, not only in the state.
    Prefs.set("rnsl-tab", t)
}

private fun salesHomeMake(
    scope: CoroutineScope, state: ToastState, s: SalesStore,
): Job = scope.launch {
    // makeCode returns a message on failure and null on success. The toast shows that message, or
    // the ready text when it is null.
    val e = s.makeCode()
    state.show(e ?: Lang.t("جاهز كودك ✓", "Your code is ready ✓"))
}

/** Code card (make / copy / share), the balance card and the stat tiles. */
@Composable
private fun SalesHomePane(s: SalesStore, toast: ToastState, make: () -> Unit) {
    val ctx = LocalContext.current
    RCard {
        Text(Lang.t("كودك", "Your code"), style = brand(TS.Title3, heavy))
        // An empty code means none has been made yet, so only the explanation and the make button
        // are shown.
        if (s.code.isEmpty()) {
            Text(
                Lang.t(
                    "اصنع كودك الخاص. المحل اللي يكتبه وقت التسجيل ينحسب لك، وتاخذ عمولتك لما يدفع.",
                    "Make your private code. A shop that types it when signing up counts as yours, and you earn when it pays.",
                ),
                color = Brand.sub,
            )
            PrimaryButton(
                Lang.t("اصنع كودي", "Make my code"),
                onClick = { make() },
            )
        } else {
            Ltr {
                Text(s.code, style = brand(TS.Title1, heavy))
            }
            Text(
                Lang.t(
                    "هذا الكود لك وحدك. لا تنشره إلا للمحلات اللي تزورها.",
                    "This code is yours only. Share it only with shops you visit.",
                ),
                color = Brand.sub,
                style = brand(TS.Footnote),
            )
            PrimaryButton(
                Lang.t("نسخ الكود", "Copy code"),
                onClick = {
                    copyText(ctx, s.code)
                    toast.show(Lang.t("تم النسخ", "Copied"))
                },
            )
            SoftButton(
                Lang.t("أرسل رابط التسجيل", "Send the sign-up link"),
                icon = "square.and.arrow.up",
                onClick = {
                    shareText(
                        ctx,
                        Lang.t("سجّل محلك في جَرس من هنا", "Sign your shop up for Jaras here") + "\n" + s.signupURL(false),
                    )
                },
            )
            // Calls the same make action as the first-time button.
            SoftButton(
                Lang.t("اصنع كود جديد", "Make a new code"),
                onClick = { make() },
            )
        }
    }
    BalanceCard(s)
    // IntrinsicSize.Min with fillMaxHeight on each tile gives all three tiles the height of the
    // tallest, so they line up even when one label wraps.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        StatTile(
            Lang.t("محلاتي", "My shops"),
            s.shops.size.toString(),
            Modifier.weight(1f).fillMaxHeight(),
        )
        StatTile(
            Lang.t("أماكن أزورها", "To visit"),
            s.places.count { s.mine(it) && it.status == "todo" }.toString(),
            Modifier.weight(1f).fillMaxHeight(),
        )
        StatTile(
            Lang.t("متابعات", "Follow-ups"),
            s.places.count { s.mine(it) && it.due }.toString(),
            Modifier.weight(1f).fillMaxHeight(),
        )
    }
}

private fun salesHomeLaunch(scope: CoroutineScope, s: SalesStore) {
    // salesHome2Action(s) returns a function, and the trailing call runs it inside the coroutine
    // rather than just building it.
    scope.launch { salesHome2Action(s)() }
}
