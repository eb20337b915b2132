package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.RField
import java.util.Date
import kotlinx.coroutines.launch

@Composable
fun PayFormView(invoice: RInvoice, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts at the moment the form is first composed and keeps that Date across recompositions.
    val date = remember { mutableStateOf(Date()) }
    val method = remember { mutableStateOf("transfer") }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }

    val title = Lang.t("تسجيل دفع ", "Record payment ") + invoice.number
    val confirmText = Lang.t("تأكيد الدفع", "Confirm payment")
    // Reading these states during composition makes the form recompose when a save starts, ends or
    // fails.
    val isSaving = boolValue(saving)
    val errorValue = stringValue(error)
    // Records the payment in the background, then closes the form.
    val onSave: () -> Unit = remember(scope, invoice, onDismiss) {
        {
            scope.launch {
                saving.value = true
                // Clears the previous attempt's error before trying again.
                error.value = ""
                try {
                    // Always records the invoice's full total; only the date and method come from
                    // the form.
                    AdminApi.recordPayment(invoice.id, total = invoice.total, dateIso = dayFormatter().format(dateValue(date)),
                        method = stringValue(method), number = invoice.number)
                    onDismiss()
                } catch (e: Exception) {
                    // An exception without a message leaves the error text empty.
                    error.value = e.message.orEmpty()
                }
                // Reached after both success and a caught failure, so the form can be saved again
                // after an error.
                saving.value = false
            }
        }
    }
    AdminForm(title, onDismiss, confirmText, isSaving, errorValue, onSave) {
        Row(verticalAlignment = Alignment.CenterVertically) { Text(Lang.t("المبلغ", "Amount"), color = Brand.sub, modifier = Modifier.weight(1f)); Text(Money.sar(invoice.total), style = brand(TS.Title3, FontWeight.Black)) }
        val dateLabel = Lang.t("تاريخ الدفع", "Payment date")
        val dateValue = dateValue(date)
        // No keys are needed because the captured date state is itself remembered and stays the
        // same object.
        val onDateChange: (Date) -> Unit = remember { { value -> setPayDate(date, value) } }
        DateField(dateLabel, dateValue, onDateChange, false)
        RField(Lang.t("طريقة الدفع", "Method"), fullWidth = true) { PaymentMethodOptions(method) }
    }
}

private fun dateValue(date: MutableState<Date>): Date = date.value

private fun stringValue(value: MutableState<String>): String = value.value

private fun boolValue(value: MutableState<Boolean>): Boolean = value.value
