package com.talvelor.shop.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.screens.ToggleRow
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

// A labelled date row that opens a date picker dialog.
@Composable
fun DateField(label: String, date: Date?, onChange: (Date?) -> Unit, enabled: Boolean = true) {
    var open by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        if (enabled) {
            // Switching on keeps an existing date or starts from now, and switching off clears it
            // to null.
            ToggleRow(label, date != null) { on -> onChange(if (on) date ?: Date() else null) }
        } else {
            Text(label, style = brand(TS.Subheadline, FontWeight.SemiBold))
        }
        if (date != null || !enabled) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 46.dp)
                    .pressable(scale = 0.98f, onClick = { open = true })
                    .clip(rr(12.dp))
                    .background(Brand.Page)
                    .border(1.dp, Brand.Line, rr(12.dp))
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SF("calendar", Brand.Amber, 18.dp)
                Spacer(Modifier.width(8.dp))
                // A null date only reaches this line when the field is disabled, and then today is
                // shown.
                Text(DateText.day(date ?: Date()))
            }
        }
    }
    if (open) {
        // Pinned to UTC so the picked calendar day is the one the user tapped,
        // regardless of the device timezone.
        val picker = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The seed is read in the device timezone, so its local calendar day is copied onto a UTC
        // midnight, which is what the picker expects.
        val seed = Calendar.getInstance().also { it.time = date ?: Date() }
        // Clearing first zeroes the hour, minute, second and millisecond fields, so the current
        // time of day cannot leak into the initial selection.
        picker.clear()
        picker.set(seed.get(Calendar.YEAR), seed.get(Calendar.MONTH), seed.get(Calendar.DAY_OF_MONTH))
        // This state is remembered inside the open branch, so closing drops it and each reopening
        // reseeds from the current date.
        val state = rememberDatePickerState(initialSelectedDateMillis = picker.timeInMillis)
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).also { it.timeInMillis = millis }
                        // This reverses the seeding by rebuilding the UTC day as local midnight.
                        // At UTC-5, picking the 5th yields 00:00 on the 5th locally, not 19:00 on
                        // the 4th. With no selection, onChange is skipped but the dialog still
                        // closes.
                        val chosen = Calendar.getInstance().also {
                            it.clear()
                            it.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
                        }
                        onChange(chosen.time)
                    }
                    open = false
                }) { Text(L("ok")) }
            },
            dismissButton = { TextButton(onClick = { open = false }) { Text(L("cancel")) } },
        ) { DatePicker(state = state) }
    }
}
