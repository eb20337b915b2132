package com.talvelor.shop.admin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.RField
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors for the invoice form.
private fun readAccountId(v: MutableIntState): Int = v.intValue

private fun readDate(v: MutableState<Date?>): Date? = v.value

private fun readPeriodFrom(v: MutableState<Date?>): Date? = v.value

private fun readPeriodTo(v: MutableState<Date?>): Date? = v.value

private fun readDescription(v: MutableState<String>): String = v.value

private fun readAmountText(v: MutableState<String>): String = v.value

private fun readDiscountText(v: MutableState<String>): String = v.value

private fun readDiscountNote(v: MutableState<String>): String = v.value

private fun readStatus(v: MutableState<String>): String = v.value

private fun readNotes(v: MutableState<String>): String = v.value

private fun readSaving(v: MutableState<Boolean>): Boolean = v.value
private fun writeSaving(v: MutableState<Boolean>, x: Boolean) { v.value = x }

private fun readError(v: MutableState<String>): String = v.value

/// Fills in the amount, period and description from the account's plan.
/// Yearly bills twelve months, monthly one.
// region: suggestInvoice
private fun suggestInvoice(
    accountIdState: MutableIntState,
    amountTextState: MutableState<String>,
    periodFromState: MutableState<Date?>,
    periodToState: MutableState<Date?>,
    descriptionState: MutableState<String>,
) {
    // With no account for the chosen id the form is left unchanged.
    val account = AdminStore.account(readAccountId(accountIdState)) ?: return
    val months = if (account.billing == "yearly") 12 else 1
    // The amount is the plan's monthly rate times the months billed, so an mrr of 100 on a yearly
    // plan suggests 1200.
    setAmountText(amountTextState, plain(account.mrr * months))
    // An empty period start defaults to now and is written back so the form shows the date the end
    // was counted from.
    val from = readPeriodFrom(periodFromState) ?: Date()
    setPeriodFrom(periodFromState, from)
    val cal = Calendar.getInstance().apply { time = from }
    // Adding the months and then stepping back one day makes the period end the day before the
    // same date in the next cycle, so a monthly plan starting on the 1st ends on the last day of
    // that month.
    cal.add(Calendar.MONTH, months)
    cal.add(Calendar.DAY_OF_MONTH, -1)
    setPeriodTo(periodToState, cal.time)
    val plan = Lang.t("اشتراك أوربت - ", "Orbit subscription - ") +
        if (account.plan == "multi") Lang.t("فروع متعددة (${account.branchCount} فروع)", "Multiple branches (${account.branchCount} branches)")
        else Lang.t("محل واحد", "Single shop")
    val cycle = if (account.billing == "yearly") Lang.t("سنوي", "Yearly") else Lang.t("شهري", "Monthly")
    setDescription(descriptionState, "$plan - $cycle")
}
// endregion: suggestInvoice

/// Checks the form and saves the invoice; the discount is capped at the amount.
// region: invoiceSubmitAction
private fun invoiceSubmitAction(
    invoice: RInvoice?,
    scope: CoroutineScope,
    errorState: MutableState<String>,
    amountTextState: MutableState<String>,
    accountIdState: MutableIntState,
    dateState: MutableState<Date?>,
    periodFromState: MutableState<Date?>,
    periodToState: MutableState<Date?>,
    descriptionState: MutableState<String>,
    statusState: MutableState<String>,
    notesState: MutableState<String>,
    discountTextState: MutableState<String>,
    discountNoteState: MutableState<String>,
    onDone: () -> Unit,
    savingState: MutableState<Boolean>,
) {
    // Clears the last message first so an earlier error does not stay on screen after a later
    // check passes.
    setInvoiceError(errorState, "")
    val amount = amountOf(readAmountText(amountTextState))
    // The shop is checked before the amount, so with both missing only "Choose a shop" shows.
    if (readAccountId(accountIdState) <= 0) { setInvoiceError(errorState, Lang.t("اختر المحل", "Choose a shop")); return }
    if (amount == null) { setInvoiceError(errorState, Lang.t("اكتب المبلغ", "Enter the amount")); return }
    val p = readDate(dateState)
    // The discount is capped at the amount, and an empty or unreadable discount counts as 0, so an
    // amount of 500 with a discount of 600 saves 500.
    val effectiveDiscount = minOf(amount, amountOf(readDiscountText(discountTextState)) ?: 0.0)
    val discountNote = readDiscountNote(discountNoteState)
    val data: MutableMap<String, Any?> = mutableMapOf(
        "x_account_id" to readAccountId(accountIdState),
        "x_date" to Field.day(p ?: Date()),
        "x_period_from" to Field.day(readPeriodFrom(periodFromState)),
        "x_period_to" to Field.day(readPeriodTo(periodToState)),
        "x_description" to readDescription(descriptionState),
        "x_amount" to amount,
        "x_vat" to 0,
        "x_status" to readStatus(statusState),
        "x_notes" to readNotes(notesState),
        "x_discount" to effectiveDiscount,
        "x_discount_note" to discountNote.ifEmpty { null }
    )
    // Marking paid stamps today's date unless the invoice already has a paid date.
    if (readStatus(statusState) == "paid" && invoice?.paidDate == null) {
        // Only stamped when no paid date exists yet, so saving an already paid invoice again keeps
        // its first paid date.
        data["x_paid_date"] = Field.day(Date())
        // Keeps the invoice's own method, else "transfer".
        data["x_method"] = invoice?.method?.ifEmpty { null } ?: "transfer"
    }
    // The save runs in the coroutine, so this function returns before the invoice is stored.
    scope.launch {
        saveInvoice(invoice, data, onDone, savingState, errorState)
    }
}
// endregion: invoiceSubmitAction

// Edits an invoice's discount as a percentage or an amount, with a reason
// the customer sees on the invoice.
@Composable
fun DiscountFormView(invoice: RInvoice, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val percentState = remember { mutableStateOf("") }
    // A zero discount shows as an empty field rather than "0".
    val amountState = remember { mutableStateOf(if (invoice.discount == 0.0) "" else plain(invoice.discount)) }
    val noteState = remember { mutableStateOf(invoice.discountNote) }
    val savingState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf("") }

    // Rebuilt only when the invoice, scope or dismiss callback changes; the form states are read
    // when the action runs, so it saves their current values.
    val saveAction = remember(invoice, scope, onDismiss) {
        { saveDiscountAction(invoice, scope, amountState, onDismiss, savingState, noteState, errorState) }
    }

    AdminForm(
        Lang.t("خصم على ", "Discount on ") + invoice.number, onDismiss,
        Lang.t("حفظ الخصم", "Save discount"), readDiscountFlag(savingState),
        readDiscountMessage(errorState), saveAction
    ) {
        Text(Lang.t("المبلغ ", "Amount ") + Money.sar(invoice.amount) + Lang.t(". العميل يشوف الخصم في الفاتورة.", ". The customer sees the discount on the bill."), color = Brand.sub)
        BoxWithConstraints { DiscountPctContent(invoice, percentState, amountState) }
        RField(Lang.t("مبلغ الخصم (ريال)", "Discount amount (SAR)")) { DiscountAmountInput(amountState) }
        RField(Lang.t("سبب الخصم (يظهر للعميل)", "Reason (the customer sees it)")) { DiscountReasonInput(noteState) }
    }
}

// State accessors for the discount form.
private fun readText(state: MutableState<String>): String = state.value

private fun saveDiscountAction(
    invoice: RInvoice,
    scope: CoroutineScope,
    amountState: MutableState<String>,
    onDismiss: () -> Unit,
    savingState: MutableState<Boolean>,
    noteState: MutableState<String>,
    errorState: MutableState<String>,
) {
    val amount = invoice.amount
    // Only the amount field is saved here; the percentage state is not read. The discount is
    // capped at the invoice amount, and an empty or unreadable amount gives 0.
    val discount = minOf(amount, amountOf(readDiscountAmountInput(amountState)) ?: 0.0)
    scope.launch {
        saveDiscount(invoice, discount, onDismiss, savingState, noteState, errorState)
    }
}

private fun readDiscountAmountInput(state: MutableState<String>): String = state.value

private fun readDiscountReasonText(state: MutableState<String>): String = state.value

private fun readDiscountFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readDiscountMessage(state: MutableState<String>): String = state.value
