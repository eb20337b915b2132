/*
 * Builds the delivery-location sheet as a composable lambda over state objects the caller owns, so
 * values persist between invocations and across recompositions. The map picker, the three text
 * fields and the confirm button all read and write those same states. Confirming is checked on the
 * click itself and stops if no pin is set. Otherwise the supplied suspend callback runs in the
 * caller's scope, and the sheet either closes or shows the thrown message.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.LocationPicker
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.TopBar
import com.talvelor.shop.ui.navBarsPadding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the delivery-point picker sheet: a pin on the map, directions
 * and receiver details. Confirming requires a set location; the details are
 * then handed to [confirm] in the background.
 */
public fun tabletOrdersDropLocationSheetContent(
    drop: TabletDrop,
    onDismiss: () -> Unit,
    nfc: Boolean,
    scope: CoroutineScope,
    confirm: suspend (PickedPlace, String, String, String) -> Unit,
    placeState: MutableState<PickedPlace>,
    addressState: MutableState<String>,
    receiverState: MutableState<String>,
    phoneState: MutableState<String>,
    errorState: MutableState<String>,
    busyState: MutableState<Boolean>,
): @Composable () -> Unit {
    // These delegates bind to the caller's MutableState objects. Writes here and in the field
    // composables therefore land in the same state.
    var place by placeState
    var address by addressState
    var receiverName by receiverState
    var receiverPhone by phoneState
    var error by errorState
    var busy by busyState

    // The lambda is returned, not composed here. Reading place, error and busy inside it makes the
    // sheet recompose whenever those states change.
    return@tabletOrdersDropLocationSheetContent {
        Column(
            Modifier.fillMaxSize(),
            Arrangement.Top,
            Alignment.Start,
        ) {
            // The title joins a localized prefix to the drop's name. The cancel factory's result
            // is invoked at once to emit the button.
            TopBar(
                title = "${Lang.t("موقع التوصيل: ", "Delivery location: ")}${drop.name}",
                start = { DropLocationCancelButton(onDismiss)() },
            )
            // Scrolling plus imePadding keeps the lower fields and the button reachable while the
            // keyboard is open.
            Box(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .imePadding(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The width is capped at 640dp, and the Box's TopCenter alignment centres that
                // column on wide tablet screens.
                Column(
                    Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                        .padding(20.dp)
                        .navBarsPadding(),
                    Arrangement.spacedBy(14.dp),
                    Alignment.Start,
                ) {
                    // The prompt varies by language, the nfc flag and quantity. For example, qty 3
                    // with nfc false gives "Where should we deliver 3 tablet(s)?".
                    Text(
                        text = Lang.t(
                            if (nfc) {
                                "وين نوصّل ${drop.qty} ستاند NFC؟ تأكد من الموقع عشان يوصلك المندوب بدون اتصال."
                            } else {
                                "وين نوصّل ${drop.qty} تابلت؟ تأكد من الموقع عشان يوصلك المندوب بدون اتصال."
                            },
                            if (nfc) {
                                "Where should we deliver ${drop.qty} NFC stand(s)? Check the pin so the driver finds you without calling."
                            } else {
                                "Where should we deliver ${drop.qty} tablet(s)? Check the pin so the driver finds you without calling."
                            },
                        ),
                        color = Brand.sub,
                    )

                    // Each pin change replaces place wholesale. A reverse-geocoded address only
                    // fills directions while they are empty, so it never overwrites text the user
                    // typed.
                    LocationPicker(
                        place = place,
                        onChange = { place = it },
                        mapHeight = 300.dp,
                        onFoundAddress = { f ->
                            // Only prefill directions when the user hasn't typed any yet
                            if (address.isEmpty()) address = f.address
                        },
                    )

                    // The field receives the raw state object rather than a value. This lets the
                    // picker's prefill appear in it immediately.
                    RField(
                        label = Lang.t("وصف الموقع", "Directions"),
                        content = { DropLocationAddressField(addressState)() },
                    )
                    RField(
                        label = Lang.t("اسم المستلم", "Receiver name"),
                        content = { DropLocationReceiverField(receiverState)() },
                    )
                    RField(
                        label = Lang.t("جوال المستلم", "Receiver mobile"),
                        content = { DropLocationPhoneField(phoneState)() },
                    )

                    // An empty string means no error. The message comes from the missing-pin check
                    // or from a failed confirm.
                    if (error.isNotEmpty()) {
                        Text(
                            text = error,
                            color = Brand.red,
                            style = brand(TS.Subheadline, FontWeight.SemiBold),
                        )
                    }

                    // Validation runs synchronously in the click handler. Only a set pin leads to
                    // launching background work.
                    PrimaryButton(
                        Lang.t("تأكيد موقع التوصيل", "Confirm delivery location"),
                        busy = busy,
                        onClick = {
                            if (!place.isSet) {
                                // Nothing is launched on this path and busy stays untouched, so
                                // the user can set a pin and tap again.
                                error = Lang.t(
                                    "حدّد الموقع على الخريطة أولاً",
                                    "Set the location on the map first",
                                )
                                // The labelled return exits only the click lambda, not the
                                // enclosing composable.
                                return@PrimaryButton
                            }
                            scope.launch {
                                // busy is raised inside the coroutine, so the button shows its
                                // busy state only once the launched block starts running.
                                try {
                                    busy = true
                                    // The strings are trimmed before being passed positionally as
                                    // place, directions, phone, then name. For example, "  Gate 4
                                    // " is sent as "Gate 4".
                                    confirm(
                                        place,
                                        address.trim(),
                                        receiverPhone.trim(),
                                        receiverName.trim(),
                                    )
                                    // The sheet closes only after confirm returns without
                                    // throwing.
                                    onDismiss()
                                } catch (t: Throwable) {
                                    // On failure, clearing busy re-enables the button for a retry.
                                    // The fallback text is used when the throwable carries no
                                    // message.
                                    busy = false
                                    error = t.message
                                        ?: Lang.t("تعذّر الحفظ", "Could not save")
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}
