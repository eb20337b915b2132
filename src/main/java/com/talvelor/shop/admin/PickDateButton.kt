package com.talvelor.shop.admin

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talvelor.shop.ui.SoftButton

import java.util.Date

/** One soft button that opens the time picker, wearing the picked time. */
@Composable
internal fun PickDateButton(
    context: Context,
    whenD: MutableState<Date>,
) {
    // This is recomputed on each recomposition, so the label follows every new time written into
    // whenD.
    val label = JobApp.interviewText(whenD.value)
    val onClick: () -> Unit = remember(context) { { pickTime(context, whenD) } }
    SoftButton(label, icon = "calendar", onClick = onClick)
}
