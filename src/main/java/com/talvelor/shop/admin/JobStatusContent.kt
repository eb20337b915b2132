/*
 * Shows a "Status" heading and a grid of chips built from JobApp.statuses, where each status is a
 * triple: first is the stored value and second and third are the two labels passed to Lang.t. The
 * chip whose first value matches app.value.status is drawn as Primary. Tapping a chip calls save
 * with that value under "x_status", along with a block that copies it into app.
 */
package com.talvelor.shop.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy

import kotlinx.coroutines.CoroutineScope

/** The status board — tapping a status saves it straight away. */
@Composable
internal fun ColumnScope.JobStatusContent(
    scope: CoroutineScope,
    changed: () -> Unit,
    app: MutableState<JobApp>,
    msg: MutableState<String>,
) {
    Text(Lang.t("الحالة", "Status"), style = TS.Headline.brand(heavy))
    // chunked(2) gives rows of two; with five statuses the last row holds one chip, and weight(1f)
    // stretches it to the full row width.
    for (row in JobApp.statuses.chunked(2)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (status in row) {
                Box(Modifier.weight(1f)) {
                    val text = Lang.t(status.second, status.third)
                    val chipStyle = if (app.value.status == status.first) ChipStyle.Primary else ChipStyle.Normal
                    // Keyed on scope, changed and status only, since app and msg are read through
                    // their state holders when the tap happens.
                    val onClick: () -> Unit = remember(scope, changed, status) {
                        {
                            save(scope, changed, app, msg, mapOf("x_status" to status.first)) {
                                app.value = app.value.copy(status = status.first)
                            }
                        }
                    }
                    ChipButton(text, style = chipStyle, onClick = onClick)
                }
            }
        }
    }
}
