/*
 * Edits the internal interview slot of an application: a required date-time picker and a place
 * field write into caller-owned state, and two buttons persist through save. Saving sends the time
 * as a UTC string and the place, and moves a new or contacted application to scheduled in the same
 * write. The block passed to save then mirrors those values into appState and sets hasTimeState.
 * The remove button only appears while hasTimeState is true and clears both remote fields and the
 * local copies.
 */
package com.talvelor.shop.admin

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.SoftButton
import kotlinx.coroutines.CoroutineScope
import java.util.Date

// ===========================================================================
// Internal interview (x_interview / x_interview_where)
// - Date & time (required) + meeting place.
// - "Save interview": stores both and moves new or contacted applications
//   to scheduled.
// - "Remove interview" is only shown once a time exists.
// ===========================================================================

internal class JobAppPageInterviewSection(
    private val scope: CoroutineScope,
    private val changed: () -> Unit,
    ctx: Context,
    whenState: MutableState<Date>,
    placeState: MutableState<String>,
    appState: MutableState<JobApp>,
    hasTimeState: MutableState<Boolean>,
    msgState: MutableState<String>
) {
    private val ctx = ctx
    private val whenState = whenState
    private val placeState = placeState
    private val appState = appState
    private val hasTimeState = hasTimeState
    private val msgState = msgState

    @Composable
    fun ColumnScope.Content() {
        Text(Lang.t("المقابلة (داخلي)", "Interview (internal)"), style = brand(TS.Headline, heavy))
        RField(Lang.t("الموعد", "Date and time"), required = true) { PickDateButton(ctx, whenState) }
        RField(Lang.t("المكان", "Place")) { PlaceField(placeState) }
        // The handler is remembered only on scope and changed, so it reads whenState, placeState
        // and appState at click time rather than capturing stale values.
        PrimaryButton(Lang.t("حفظ الموعد", "Save interview"), onClick = remember(scope, changed) {
            {
                val d = whenState.value
                val place = placeState.value
                // Status is checked when clicked: "contacted" adds x_status = scheduled to the
                // write, while "scheduled" or any other status leaves it unchanged.
                val schedule = appState.value.status == "new" || appState.value.status == "contacted"
                // An empty place is sent as false to clear the field
                val vals = mutableMapOf<String, Any>(
                    "x_interview" to Field.utcString(d),
                    "x_interview_where" to place.ifEmpty { false }
                )
                if (schedule) vals["x_status"] = "scheduled"
                // Local state is changed only inside the block given to save, not before the call,
                // so the screen follows whatever save does with that block.
                save(scope, changed, appState, msgState, vals) {
                    hasTimeState.value = true
                    // Locally the place is kept as typed, so an empty place is stored as "" here
                    // while false was sent to the backend.
                    appState.value = appState.value.copy(
                        status = if (schedule) "scheduled" else appState.value.status,
                        interview = d, interviewWhere = place
                    )
                }
            }
        })
        if (hasTimeState.value) {
            SoftButton(Lang.t("إلغاء الموعد", "Remove interview"), tint = Brand.red, onClick = remember(scope, changed) {
                {
                    // Sending false for both fields clears them, the same convention used for an
                    // empty place when saving.
                    val vals = mapOf<String, Any>("x_interview" to false, "x_interview_where" to false)
                    save(scope, changed, appState, msgState, vals) {
                        hasTimeState.value = false
                        appState.value = appState.value.copy(interview = null, interviewWhere = "")
                        // The place field is reset too, but whenState is left alone, so the picker
                        // still shows the last chosen date.
                        placeState.value = ""
                    }
                }
            })
        }
    }
}
