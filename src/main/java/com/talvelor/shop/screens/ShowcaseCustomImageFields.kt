/*
 * Lays out an optional ad picture row and two text inputs for an Instagram handle and a maps link,
 * all reading from and writing back into the shared ShowcaseCustom. The image picker launcher
 * comes from the caller, so this composable only starts the pick and the chosen image is handled
 * where the launcher was registered.
 */
package com.talvelor.shop.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText

/** Ad picture plus the Instagram and Google Maps fields. */
@Composable
fun ColumnScope.ShowcaseCustomImageFields(
    custom: ShowcaseCustom,
    pickPromo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
    // The tap action opens the system photo picker restricted to images, and "promo" is the role
    // tag sent alongside the current promo image.
    imageRow(
        custom, Lang.t("صورة إعلان (اختياري)", "Ad picture (optional)"),
        custom.promo, "promo",
    ) { pickPromo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    RField(Lang.t("حساب انستقرام", "Instagram account")) {
        // Each edit is stored straight back under the "insta" key through set, and the maps field
        // below does the same with "maps".
        RText(custom.insta, { custom.set("insta", it) }, "@cafe", ltr = true)
    }
    RField(Lang.t("رابط قوقل ماب", "Google Maps link")) {
        RText(custom.maps, { custom.set("maps", it) }, "https://maps.app.goo.gl/…",
            keyboardType = KeyboardType.Uri, ltr = true)
    }
}
