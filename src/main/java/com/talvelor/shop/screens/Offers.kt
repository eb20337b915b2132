/*
 * Two Compose cards show discount offers and take promo codes, with each label in Arabic or
 * English through Lang.t. OfferPromoBox reads the main account from ShopStore and shows its
 * assigned offer note. For the boss account it also collects a code, trims and length-checks it,
 * then hands it to applyPromo together with its state holders. SignupOffers holds no chosen offer
 * itself: the caller passes in the offer and promo code and gets every change back through
 * onChange. Catalog picks are stored as "#" plus the offer id, and typed codes are resolved with
 * TalvelorPricing.lookup, so the "#" prefix decides which view appears below the list.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.OfferText
import com.talvelor.shop.core.PublicOffer
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.ChoiceCard
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.launch

/**
 * بطاقة تعرض عرض صاحب الحساب المُسنَد (إن وُجد)، ثم خانة كود الخصم للمالك.
 */
@Composable
fun OfferPromoBox() {
    val store = ShopStore
    val scope = rememberCoroutineScope()
    // Each value is kept as a MutableState holder as well as a delegate, because applyPromo takes
    // the holders themselves rather than their current values.
    val codeState = remember { mutableStateOf("") }; var code by codeState
    // busy is read-only here, and nothing in this function writes busyState. It only reaches the
    // button after being passed to applyPromo.
    val busyState = remember { mutableStateOf(false) }; val busy by busyState
    val msgState = remember { mutableStateOf("") }; var msg by msgState
    val goodState = remember { mutableStateOf(false) }; var good by goodState
    // نص عرض صاحب الحساب المُسنَد، أو فارغ إن لم يوجد.
    val assigned = if (store.mainAccount.offerNote.isNotEmpty()) OfferText.note(store.mainAccount.offerNote) else ""
    // غير المالك بلا عرض مُسنَد: لا شيء يُعرض.
    if (assigned.isEmpty() && !store.isBoss) return
    RCard {
        if (assigned.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                SF("gift.fill", Brand.amber, 26.dp)
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(Lang.t("عرضك", "Your offer"), style = brand(TS.Headline, heavy))
                    Text(assigned, style = brand(TS.Subheadline), color = Brand.sub)
                }
            }
        }
        // Only the boss account gets the promo entry. Anyone else sees just the assigned offer,
        // and is already filtered out above when there is none.
        if (store.isBoss) {
            Text(
                Lang.t("عندك كود خصم؟", "Have a promo code?"),
                style = brand(TS.Subheadline, FontWeight.Bold),
            )
            // apply reads code when it is called, not when it is declared, so it always sees the
            // field's current text.
            fun apply() {
                val clean = code.trim()
                // The length is checked after trimming. "  ab " becomes "ab", which is 2
                // characters, so no request is launched; "  abc " becomes "abc" and passes.
                if (clean.length < 3) { good = false; msg = Lang.t("اكتب الكود", "Type the code"); return }
                scope.launch {
                    // The previous message is cleared so a stale result isn't shown while the
                    // request runs. The field is emptied only on success, so a rejected code stays
                    // in place for editing.
                    msg = ""
                    applyPromo(store, clean, busyState, goodState, msgState, codeState)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.weight(1f).heightIn(min = 48.dp).clip(rr(12.dp))
                        .border(1.dp, Brand.line, rr(12.dp)).padding(horizontal = 12.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // Every edit is uppercased before it is stored, so typing "nova10" keeps
                    // "NOVA10" in the field.
                    RText(
                        code, { code = it.uppercase() }, Lang.t("كود الخصم", "Promo code"),
                        style = brand(TS.Headline, heavy), singleLine = true,
                    )
                }
                PrimaryButton(
                    Lang.t("طبّق", "Apply"), Modifier.width(120.dp),
                    busy = busy,
                ) { apply() }
            }
            // The colour follows good: green when goodState was set true, and red for the
            // short-code message or any other result.
            if (msg.isNotEmpty()) {
                Text(msg, color = if (good) Brand.green else Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
            }
        }
    }
}

/**
 * عروض التسجيل: قائمة العروض الحالية، ثم العرض المطبَّق أو خانة كود الخصم.
 */
@Composable
fun SignupOffers(
    offer: PublicOffer?,
    promoCode: String,
    plan: String,
    onChange: (PublicOffer?, String) -> Unit,
) {
    // This local code is only the typed text. The applied code lives in the caller's promoCode and
    // changes only through onChange.
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf("") }
    // تحميل العروض الحالية مرة واحدة.
    LaunchedEffect(Unit) { TalvelorPricing.load() }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // اختيار عرض من القائمة يضبط الكود إلى "#" + المعرّف، واختياره ثانيةً يلغيه.
        val catalog = TalvelorPricing.offers
        if (catalog.isNotEmpty()) {
            Text(Lang.t("عروض نوفا الحالية", "Current Nova offers"), style = brand(TS.Subheadline, FontWeight.SemiBold))
            for (o in catalog) {
                // An offer counts as selected when promoCode equals "#" plus its id. For id 7 that
                // is "#7", so picking it again clears both the offer and the code.
                val sel = promoCode == "#${o.id}"
                // The subtitle is "desc · summary" when desc is non-empty, and just the summary
                // otherwise.
                ChoiceCard(sel, o.name, subtitle = "${if (o.desc.isEmpty()) "" else "${o.desc} · "}${o.summary()}", tag = if (sel) Lang.t("مختار", "Chosen") else null) {
                    if (sel) onChange(null, "") else onChange(o, "#${o.id}")
                }
            }
        }
        // This applied-offer row appears only for an offer that came from a typed code. A catalog
        // pick starts with "#", so neither branch draws anything and the ChoiceCard above shows
        // the selection instead.
        if (offer != null && !promoCode.startsWith("#")) {
            // العرض لا يناسب الخطة المختارة.
            val wrong = offer.plan != "any" && offer.plan != plan
            Row(
                Modifier.fillMaxWidth().clip(rr(12.dp))
                    .border(1.dp, if (wrong) Brand.amber else Brand.green.copy(alpha = 0.5f), rr(12.dp))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SF(if (wrong) "exclamationmark.triangle.fill" else "gift.fill", if (wrong) Brand.amber else Brand.green, 22.dp)
                Column(modifier = Modifier.weight(1f)) {
                    Text(offer.name, style = brand(TS.Subheadline, heavy))
                    Text(
                        if (wrong) {
                            // Only "multi" gets the multi-branch wording. Any other mismatched
                            // plan value falls through to the single-shop text.
                            if (offer.plan == "multi") Lang.t("هذا العرض لباقة فروع متعددة", "This offer is for multiple branches")
                            else Lang.t("هذا العرض لباقة محل واحد", "This offer is for a single shop")
                        } else offer.summary(),
                        color = Brand.sub, style = brand(TS.Caption),
                    )
                }
                // Remove clears the offer and the code together, which brings the code field back
                // in the else-if branch.
                LinkButton(Lang.t("إزالة", "Remove"), Brand.red, onClick = { onChange(null, "") })
            }
        } else if (offer == null) {
            Text(
                Lang.t("عندك كود خصم؟", "Have a promo code?"),
                style = brand(TS.Subheadline, FontWeight.SemiBold),
            )
            fun apply() {
                val clean = code.trim()
                if (clean.length < 3) { msg = Lang.t("اكتب الكود", "Type the code"); return }
                scope.launch {
                    // The previous message is cleared when the request starts, so an old failure
                    // is not left on screen during a retry.
                    busy = true; msg = ""
                    val found = TalvelorPricing.lookup(clean)
                    // busy is reset before the result is checked, so the Apply button is enabled
                    // again whether or not the lookup found an offer.
                    busy = false
                    // The field is emptied only on success. After a failed lookup the typed code
                    // stays in place to be corrected.
                    if (found != null) { onChange(found, clean.uppercase()); code = "" }
                    else msg = Lang.t("تعذّر قراءة الكود — جرّب مرة أخرى.", "Couldn't read the code — try again.")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.weight(1f).heightIn(min = 48.dp).clip(rr(12.dp))
                        .border(1.dp, Brand.line, rr(12.dp)).padding(horizontal = 12.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    RText(
                        code, { code = it.uppercase() }, Lang.t("كود الخصم", "Promo code"),
                        style = brand(TS.Headline, heavy), singleLine = true,
                    )
                }
                // The button is disabled while a lookup is running, so repeated taps cannot launch
                // overlapping lookups.
                SoftButton(
                    Lang.t("طبّق", "Apply"), Modifier.width(110.dp),
                    enabled = !busy,
                ) { apply() }
            }
            if (msg.isNotEmpty()) {
                // Every message this function sets is a failure, so it is always shown in red.
                Text(msg, color = Brand.red, style = brand(TS.Caption, FontWeight.SemiBold))
            }
        }
    }
}
