/*
 * Returns the card's content as a composable lambda instead of drawing it directly: a shop-name
 * text field bound to the custom, then a logo image row. Tapping the row opens the photo picker
 * limited to images, and the chosen Uri goes to the launcher's own registered callback.
 */
package com.talvelor.shop.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RText

/**
 * محتوى بطاقة الورقة: حقل اسم المحل ثم صف الشعار مع اختيار صورة من المعرض.
 */
fun showcaseCustomSheetContent(custom: ShowcaseCustom, pickLogo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>): @Composable ColumnScope.() -> Unit = {
            RField(Lang.t("اسم المحل", "Shop name")) {
                // Each edit is written straight into custom under "name". The setter is keyed on
                // custom, so a new custom gets a new setter.
                RText(custom.name, remember(custom) { { value: String -> custom.set("name", value) } }, Lang.t("مثلاً: مقهى الورد", "e.g. Rose Café"))
            }
            imageRow(custom, Lang.t("الشعار", "Logo"), custom.logo, "logo", remember(pickLogo) { { pickLogo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) } })
        }
