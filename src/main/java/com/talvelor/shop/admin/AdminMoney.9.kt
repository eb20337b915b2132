package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.SoftButton
import java.util.Date
import kotlinx.coroutines.launch

/// Add / edit an expense.
@Composable
fun ExpenseFormView(expense: RExpense?, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(expense?.name ?: "") }
    var date by remember { mutableStateOf(expense?.date ?: Date()) }
    // Missing or empty categories fall back to "hosting", so the picker always starts on a value.
    var category by remember { mutableStateOf(expense?.category?.takeIf { it.isNotEmpty() } ?: "hosting") }
    var amount by remember { mutableStateOf(expense?.let { plain(it.amount) } ?: "") }
    var notes by remember { mutableStateOf(expense?.notes ?: "") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var confirmDelete by remember { mutableStateOf(false) }

    // Clears the previous error first, then checks the description before the amount, so only the
    // first problem is shown.
    val onSave: () -> Unit = {
        error = ""
        val parsedAmount = amountOf(amount)
        if (name.isBlank()) {
            error = Lang.t("اكتب وصف المصروف", "Enter a description")
        } else if (parsedAmount == null) {
            error = Lang.t("اكتب المبلغ", "Enter the amount")
        } else {
            scope.launch {
                try {
                    Cf.svcSaveExpense(
                        id = expense?.id, name = name, date = date, category = category,
                        amount = parsedAmount, notes = notes, onStatus = {},
                    )
                    // Closes only after the save returns; on failure the form stays open and shows
                    // the exception message.
                    onDismiss()
                } catch (e: Exception) {
                    error = e.message ?: ""
                    saving = false
                }
            }
        }
    }

    AdminForm(
        title = if (expense == null) Lang.t("مصروف جديد", "New expense") else Lang.t("تعديل المصروف", "Edit expense"),
        onDismiss = onDismiss, null, saving = saving, error = error, onSave = onSave,
    ) {
        RField(Lang.t("الوصف", "Description"), required = true) { RInput(value = name, onChange = { name = it }, placeholder = Lang.t("مثال: استضافة", "e.g. Hosting")) }
        DateField(Lang.t("التاريخ", "Date"), date, { date = it }, false)
        RField(Lang.t("الفئة", "Category"), last = true) {
            // The picker shows labels, but the chosen index is mapped back to the catalog id,
            // which is what gets stored.
            WheelStringPicker(mutableStateOf(category), expenseCategoryCatalog.map { it.label }) { i -> category = expenseCategoryCatalog[i].id }
        }
        RField(Lang.t("المبلغ (ريال)", "Amount (SAR)"), required = true) { RInput(value = amount, onChange = { amount = it }, placeholder = "0.00", keyboard = RKeyboard.Decimal) }
        RField(Lang.t("ملاحظات", "Notes")) { RInput(value = notes, onChange = { notes = it }, placeholder = Lang.t("اختياري", "Optional")) }
        // Deleting is offered only when editing an existing expense.
        if (expense != null) {
            SoftButton(Lang.t("حذف المصروف", "Delete expense"), null, "trash", Brand.red, action = { confirmDelete = true })
        }
    }

    // The confirm dialog exists only for an existing expense, which supplies the id to delete.
    expense?.let { e ->
        TalvelorConfirm(
            isPresented = confirmDelete, icon = "trash.fill",
            title = Lang.t("حذف هذا المصروف؟", "Delete this expense?"),
            message = Lang.t("ما تقدر تتراجع بعدها.", "This can’t be undone."),
            actionLabel = Lang.t("حذف", "Delete"), destructive = true,
            onDismiss = { confirmDelete = false },
            action = {
                scope.launch {
                    // A failed delete leaves the form open and shows the error there.
                    try { Cf.svcDeleteExpense(e.id, onStatus = {}); onDismiss() } catch (ex: Exception) { error = ex.message ?: "" }
                }
            },
        )
    }
}
