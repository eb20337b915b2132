/*
 * Admin page for the list prices and the offers in OffersData. It loads them when first shown,
 * shows the prices in a card and the offers in a grid, and opens one of three overlays through
 * state: PricesForm, OfferSheet or OfferForm. Both forms turn their text fields into a map of x_
 * fields and save on ShopStore.scope, then call refreshOffersAndPricing, so closing a form doesn't
 * stop the reload. OfferSheet switches an offer's active flag and keeps its own copy of that flag,
 * so its button and pill change at once.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.launch

/** List prices and every offer, inactive ones included; edit the prices, add, open, edit or switch
 *  an offer. */
@Composable
fun PricingOffersPage() {
    // Set by the pricing card through PricingOffersColumn; cleared when PricesForm is dismissed.
    val pricesOpen = remember { mutableStateOf(false) }
    val viewing = remember { mutableStateOf<TalvelorOffer?>(null) }
    val editing = remember { mutableStateOf<TalvelorOffer?>(null) }
    // Keyed on Unit, so offers and pricing load once each time this page enters the composition.
    LaunchedEffect(Unit) { OffersData.load() }

    AdminScroll(Lang.t("الأسعار والعروض", "Prices & offers")) {
        PageHeader(Lang.t("الأسعار والعروض", "Prices & offers"))
        // PricingOffersColumn returns a composable lambda, which is called with the card's scope
        // as receiver.
        RCard { PricingOffersColumn(OffersData.pricing, pricesOpen)(this) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(Lang.t("العروض", "Offers"), style = brand(TS.Headline, heavy), modifier = Modifier.weight(1f))
            // A new offer is an empty one (id 0), which saveOffer creates.
            ChipButton(Lang.t("عرض جديد", "New offer"), "plus", ChipStyle.Primary) { editing.value = TalvelorOffer() }
        }
        // Waits for loaded, so "No offers yet" doesn't flash while the first load is running.
        if (OffersData.loaded && OffersData.offers.isEmpty()) EmptyNote(Lang.t("ما فيه عروض بعد", "No offers yet"))
        // BoxWithConstraints gives the grid the width it needs to choose its columns; viewing
        // receives the tapped offer.
        BoxWithConstraints { PricingOffersGrid(viewing) }
    }

    if (pricesOpen.value) PricesForm(OffersData.pricing) { pricesOpen.value = false }
    viewing.value?.let { o ->
        OfferSheet(o, onEdit = { viewing.value = null; editing.value = o }) { viewing.value = null }
    }
    editing.value?.let { OfferForm(it) { editing.value = null } }
}

/** The list prices; saving writes the pricing record and reloads what the app shows. */
@Composable
private fun PricesForm(p: Map<String, Any?>, onDismiss: () -> Unit) {
    // Keyless remember: the fields are seeded once from p, and a reload of pricing while the form
    // is open doesn't overwrite what is typed.
    val sm = remember { mutableStateOf(Field.str(p["x_single_m"])) }
    val sy = remember { mutableStateOf(Field.str(p["x_single_y"])) }
    val mm = remember { mutableStateOf(Field.str(p["x_multi_m"])) }
    val my = remember { mutableStateOf(Field.str(p["x_multi_y"])) }
    val tablet = remember { mutableStateOf(Field.str(p["x_tablet"])) }
    val trial = remember { mutableStateOf(Field.str(p["x_trial_days"])) }
    val monthly = remember { mutableStateOf(Field.bool(p["x_tablet_monthly"])) }
    val months = remember { mutableStateOf(Field.str(p["x_tablet_months"])) }
    // Held to 1..3, so a missing or zero value shows as 1 and a stored 5 shows as 3.
    val parts = remember { mutableStateOf(Field.int(p["x_yearly_parts"]).coerceIn(1, 3)) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    AdminForm(Lang.t("تعديل الأسعار", "Edit prices"), onDismiss, Lang.t("حفظ", "Save"), busy.value, error.value, {
        // Prices go out as numbers parsed by Field.double and trial days by Field.int. The tablet
        // months go out as trimmed text and the monthly flag as a boolean.
        val values = mapOf(
            "x_single_m" to Field.double(sm.value), "x_single_y" to Field.double(sy.value),
            "x_multi_m" to Field.double(mm.value), "x_multi_y" to Field.double(my.value),
            "x_tablet" to Field.double(tablet.value), "x_trial_days" to Field.int(trial.value),
            "x_tablet_monthly" to monthly.value, "x_tablet_months" to months.value.trim(),
            "x_yearly_parts" to parts.value,
        )
        // The store's scope: closing the form on success must not cancel the reload.
        ShopStore.scope.launch {
            // The save action is built from the form's state and then invoked; the reload runs
            // only after it has returned.
            PricesFormSaveAction(p, values, onDismiss, busy, error)()
            refreshOffersAndPricing()
        }
    }) {
        RField(Lang.t("محل واحد، شهري", "Single shop, monthly")) { PricesFormSmField(sm)() }
        RField(Lang.t("محل واحد، سنوي (للشهر)", "Single shop, yearly (per month)")) { PricesFormSyField(sy)() }
        RField(Lang.t("فروع متعددة، شهري (للفرع)", "Multiple branches, monthly (per branch)")) { MmPriceField(mm) }
        RField(Lang.t("فروع متعددة، سنوي (للفرع)", "Multiple branches, yearly (per branch)")) { MyPriceField(my) }
        RField(Lang.t("سعر التابلت", "Tablet price")) { TabletPriceField(tablet) }
        RField(Lang.t("أيام التجربة المجانية", "Free trial days")) { TrialPriceField(trial) }
        RField(Lang.t("تقسيط التابلت (أجل)", "Tablet monthly (Ajel)")) { ChoiceRow(monthly) }
        // Hidden when monthly is off, but the last months text is still saved with the other
        // values.
        if (monthly.value) RField(Lang.t("الأشهر", "Months")) { MonthsField(months) }
        RField(Lang.t("السنوي على دفعات", "Yearly in payments")) { PartsChoices(parts) }
    }
}

/** Add (id 0) or edit an offer; a name is needed. */
@Composable
private fun OfferForm(offer: TalvelorOffer, onDismiss: () -> Unit) {
    // These helpers show zero as an empty field rather than "0"; other values become text, doubles
    // through plain.
    fun num(v: Double) = if (v == 0.0) "" else plain(v)
    fun num(v: Int) = if (v == 0) "" else v.toString()
    val name = remember { mutableStateOf(offer.name) }
    val desc = remember { mutableStateOf(offer.desc) }
    val code = remember { mutableStateOf(offer.code) }
    val notes = remember { mutableStateOf(offer.notes) }
    val plan = remember { mutableStateOf(offer.plan) }
    val billing = remember { mutableStateOf(offer.billing) }
    val isPublic = remember { mutableStateOf(offer.isPublic) }
    val active = remember { mutableStateOf(offer.active) }
    val start = remember { mutableStateOf(offer.start) }
    val end = remember { mutableStateOf(offer.end) }
    val maxUses = remember { mutableStateOf(num(offer.maxUses)) }
    // Uses toString rather than num, so 0 shows as "0". On save anything below 1 is raised to 1:
    // "0" or empty text is sent as 1.
    val perAcc = remember { mutableStateOf(offer.perAccount.toString()) }
    val free = remember { mutableStateOf(num(offer.freeMonths)) }
    val pct = remember { mutableStateOf(num(offer.discPct)) }
    val amt = remember { mutableStateOf(num(offer.discAmount)) }
    val dmonths = remember { mutableStateOf(num(offer.discMonths)) }
    val tablets = remember { mutableStateOf(num(offer.tablets)) }
    val tpct = remember { mutableStateOf(num(offer.tabletDiscPct)) }
    val newPrice = remember { mutableStateOf(num(offer.newPrice)) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    // Id 0 marks an offer not yet saved, including the empty one made by the New offer chip.
    val title = if (offer.id == 0) Lang.t("عرض جديد", "New offer") else Lang.t("تعديل العرض", "Edit offer")
    AdminForm(title, onDismiss, Lang.t("حفظ العرض", "Save offer"), busy.value, error.value, {
        // The name is the only required field; everything else may stay empty.
        if (name.value.isBlank()) {
            error.value = Lang.t("اكتب اسم العرض", "Enter the offer name")
        } else {
            // Clears any earlier error before the save starts.
            error.value = ""
            val v = mapOf(
                "x_name" to name.value.trim(), "x_desc" to desc.value, "x_code" to code.value.trim(),
                "x_notes" to notes.value, "x_plan" to plan.value, "x_billing" to billing.value,
                "x_public" to isPublic.value, "x_active" to active.value,
                "x_start" to Field.day(start.value), "x_end" to Field.day(end.value),
                "x_max_uses" to Field.int(maxUses.value), "x_per_account" to maxOf(Field.int(perAcc.value), 1),
                "x_free_months" to Field.int(free.value), "x_disc_pct" to Field.double(pct.value),
                "x_disc_amount" to Field.double(amt.value), "x_disc_months" to Field.int(dmonths.value),
                "x_tablets" to Field.int(tablets.value), "x_tablet_disc_pct" to Field.double(tpct.value),
                "x_new_price" to Field.double(newPrice.value),
            )
            // Runs on the store's scope, as PricesForm does, so dismissing the form doesn't cancel
            // the save or the reload after it.
            ShopStore.scope.launch {
                // saveOffer receives the form's busy, error and onDismiss to report progress and
                // close the form.
                saveOffer(offer, v, onDismiss, busy, error)
                refreshOffersAndPricing()
            }
        }
    }) {
        RField(Lang.t("اسم العرض", "Offer name"), required = true) { OfferNameField(name) }
        RField(Lang.t("الوصف (يظهر للعميل)", "Description (the customer sees it)")) { DescField(desc) }
        RField(Lang.t("الكود", "Code")) { CodeRow(code) }
        RField(Lang.t("يظهر في صفحة التسجيل؟", "Shown on the sign-up page?")) { PublicChoice(isPublic) }
        RField(Lang.t("الحالة", "Status")) { ActiveChoiceRowContent(active)() }
        RField(Lang.t("الباقة", "Plan")) { PlanChoiceRowContent(plan)() }
        RField(Lang.t("الدفع", "Billing")) { BillingChoiceRowContent(billing)() }
        DateField(Lang.t("يبدأ", "Starts"), start.value, { start.value = it })
        DateField(Lang.t("ينتهي", "Ends"), end.value, { end.value = it })
        RField(Lang.t("أشهر مجانية", "Free months")) { OfferFormFreeField(free)() }
        RField(Lang.t("خصم ٪", "Discount %")) { OfferFormPctField(pct)() }
        RField(Lang.t("خصم (ريال)", "Discount (SAR)")) { OfferFormAmtField(amt)() }
        RField(Lang.t("أشهر الخصم", "Discount months")) { OfferFormDmonthsField(dmonths)() }
        RField(Lang.t("سعر شهري جديد", "New monthly price")) { OfferFormNewPriceField(newPrice)() }
        RField(Lang.t("تابلت مجاني", "Free tablets")) { OfferTabletsField(tablets) }
        RField(Lang.t("خصم التابلت ٪", "Tablet discount %")) { OfferTpctField(tpct) }
        RField(Lang.t("أقصى عدد استخدام (0 = بدون حد)", "Max uses (0 = no limit)")) { OfferMaxUsesField(maxUses) }
        RField(Lang.t("لكل حساب", "Per account")) { OfferPerAccField(perAcc) }
        RField(Lang.t("ملاحظات داخلية", "Internal notes")) { NotesField(notes) }
    }
}

/** An offer's details, with switching it on or off and editing it. */
@Composable
private fun OfferSheet(offer: TalvelorOffer, onEdit: () -> Unit, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    // A local copy of the flag, flipped by toggleOfferActive, so the sheet reflects the switch
    // before the offers reload.
    val active = remember { mutableStateOf(offer.active) }
    RSheet(null, onDismiss) {
        RPage(offer.name, start = { OfferCloseButton(onDismiss) }, state = toast) {
            // The state is computed from a copy holding the local flag. For example, an active
            // offer just turned off is labelled as a copy with active set to false.
            val (label, tone) = offer.copy(active = active.value).state()
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (offer.code.isNotEmpty()) Text(offer.code, color = Brand.amber, style = brand(TS.Title3, heavy))
                Pill(label, tone)
            }
            Text(offer.summary(), color = Brand.sub)
            if (offer.desc.isNotEmpty()) Text(offer.desc)
            RCard { OfferDetailRows(offer) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ChipButton(
                    if (active.value) Lang.t("أوقف العرض", "Turn off") else Lang.t("شغّل العرض", "Turn on"),
                    if (active.value) "pause.circle.fill" else "play.circle.fill",
                    if (active.value) ChipStyle.Danger else ChipStyle.Primary,
                ) {
                    // Unlike the forms, this runs on the sheet's own scope, so closing the sheet
                    // cancels a toggle or refresh still running.
                    scope.launch { toggleOfferActive(offer, toast, active); refreshOffersAndPricing() }
                }
                ChipButton(Lang.t("تعديل", "Edit"), "pencil") { onEdit() }
            }
        }
    }
}
