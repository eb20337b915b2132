/*
 * Lays out the branding editor inside the caller's column: a header, then the editing forms and a
 * live preview. They sit side by side when wide is true and are stacked otherwise. All editing
 * state arrives as MutableState holders from the caller and is passed straight through to forms,
 * so edits made there reach the caller. livePreview receives only the preview profile and the two
 * preview bitmap states.
 */
package com.talvelor.shop.screens

import android.graphics.Bitmap
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.ToastState

import kotlin.Triple

import kotlinx.coroutines.CoroutineScope

/** Renders the filled editor: page title, the forms and the live preview. */
@Composable
internal fun ColumnScope.BrandingEditorContent(
    wide: Boolean,
    profileState: MutableState<ShopProfile>,
    pickLogo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    previewLogoState: MutableState<Bitmap?>,
    croppingState: MutableState<Triple<Bitmap, Boolean, Boolean>?>,
    newLogoState: MutableState<ByteArray?>,
    removeLogoState: MutableState<Boolean>,
    color1State: MutableState<Color>,
    color2State: MutableState<Color>,
    scope: CoroutineScope,
    preview: ShopProfile,
    store: ShopStore,
    pickPromo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    previewPromoState: MutableState<Bitmap?>,
    newPromoState: MutableState<ByteArray?>,
    removePromoState: MutableState<Boolean>,
    busyState: MutableState<Boolean>,
    toast: ToastState,
) {
    PageHeader(
        Lang.t("هوية محلك", "Your branding"),
        Lang.t(
            "هذا اللي يشوفه عملاؤك لما يمسحون رمز QR.",
            "This is what your customers see when they scan the QR code.",
        ),
    )
    // Both branches pass the same arguments, so wide changes only where forms and preview are
    // placed.
    if (wide) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
            // weight(1f) gives the forms whatever width is left after the fixed 340 dp preview and
            // the 16 dp gap; a 1000 dp row leaves 644 dp for the forms.
            Box(Modifier.weight(1f)) {
                forms(
                    profileState, pickLogo, previewLogoState, croppingState,
                    newLogoState, removeLogoState, color1State, color2State, scope,
                    preview, store, pickPromo, previewPromoState, newPromoState,
                    removePromoState, busyState, toast,
                )
            }
            Box(Modifier.width(340.dp)) {
                livePreview(preview, previewLogoState, previewPromoState)
            }
        }
    } else {
        // In the narrow layout the forms and preview are emitted straight into the caller's
        // column, so the preview appears below the forms.
        forms(
            profileState, pickLogo, previewLogoState, croppingState,
            newLogoState, removeLogoState, color1State, color2State, scope, preview,
            store, pickPromo, previewPromoState, newPromoState, removePromoState,
            busyState, toast,
        )
        livePreview(preview, previewLogoState, previewPromoState)
    }
}
