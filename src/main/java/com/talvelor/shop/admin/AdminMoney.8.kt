package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Lang
import com.talvelor.shop.screens.SearchBox
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import java.util.Date

/* ══════════════════════════════════════════════════
 *  Expenses — list
 * ══════════════════════════════════════════════════ */

@Composable
fun ExpensesPage() {
    var filterCat by remember { mutableStateOf("all") }
    var query by remember { mutableStateOf("") }
    var showAdd by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<RExpense?>(null) }

    // Taken once per composition so the month and year totals are measured against the same
    // instant.
    val now = Date()
    val all = AdminStore.expenses
    // An empty query matches every expense; otherwise name and notes are joined with a space and
    // searched case-insensitively, so one query can match text in either.
    val filtered = all.filter {
        (filterCat == "all" || it.category == filterCat) &&
        (query.isEmpty() || (it.name + " " + it.notes).contains(query, ignoreCase = true))
    }

    AdminScroll(Lang.t("المصروفات", "Expenses")) {
        PageHeader(Lang.t("المصروفات", "Expenses"))

        // Totals use the full list, not the filtered one, so the stat cards ignore the category
        // chip and the search text.
        val month = all.filter { sameMonth(it.date, now) }.sumOf { it.amount }
        val year = all.filter { sameYear(it.date, now) }.sumOf { it.amount }
        StatGrid(listOf(
            Triple(Lang.t("هذا الشهر", "This month"), Money.sar(month), "calendar"),
            Triple(Lang.t("هذه السنة", "This year"), Money.sar(year), "calendar.badge.clock"),
            Triple(Lang.t("الكل", "All time"), Money.sar(all.sumOf { it.amount }), "sum")
        ))

        ChipButton(Lang.t("مصروف جديد", "New expense"), "plus", ChipStyle.Primary) { showAdd = true }

        // The "all" key must match the sentinel tested in the filter above; choosing it clears the
        // category filter.
        val cats = listOf("all" to Lang.t("الكل", "All")) +
                AdminText.categories.map { it to AdminText.category(it) }
        FilterChips(cats, filterCat) { filterCat = it }

        SearchBox(query, Lang.t("ابحث في المصروفات", "Search expenses")) { query = it }

        // On wide screens the table header still renders below this note when nothing matches.
        if (filtered.isEmpty()) EmptyNote(Lang.t("ما فيه مصروفات هنا", "No expenses here"))

        BoxWithConstraints {
            // At 620dp or wider a table is shown; narrower screens get one card per expense.
            if (maxWidth >= 620.dp) {
                DataTable {
                    DataHeader(listOf(
                        "الاسم" to 1.5f, "الفئة" to 0.8f, "الكمية" to 0.6f,
                        "المبلغ" to 0.8f, "التاريخ" to 0.9f
                    ), Lang.t("اضغط لفتح المصروف", "Click an expense to open it"))
                    filtered.forEach { e ->
                        DataRow(onClick = { editing = e }) {
                            // Notes are appended only when not blank, so no dangling dash appears.
                            DataCell("${e.name}${if (e.notes.isBlank()) "" else " — ${e.notes}"}", flex = 1.5f)
                            DataCell(AdminText.category(e.category), flex = 0.8f)
                            DataCell(AdminText.quantity(e.quantity), flex = 0.6f)
                            DataCell(Money.sar(e.amount), flex = 0.8f)
                            DataCell(dateShort(e.date), flex = 0.9f)
                        }
                    }
                }
            } else {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    filtered.forEach { e ->
                        TapCard({ editing = e }) {
                            InfoRow("tag", Lang.t("الفئة", "Category"), AdminText.category(e.category))
                            InfoRow("shippingbox", Lang.t("الكمية", "Quantity"), AdminText.quantity(e.quantity))
                            InfoRow("banknote", Lang.t("المبلغ", "Amount"), Money.sar(e.amount))
                            InfoRow("calendar", Lang.t("التاريخ", "Date"), dateShort(e.date))
                        }
                    }
                }
            }
        }
    }

    // Null opens the form for a new expense; each form's callback clears the state that showed it.
    if (showAdd) ExpenseFormView(null) { showAdd = false }
    editing?.let { ExpenseFormView(it) { editing = null } }
}
