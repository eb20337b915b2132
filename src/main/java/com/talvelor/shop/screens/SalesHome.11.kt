package com.talvelor.shop.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvelor.shop.admin.AdminForm
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.SoftButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun Bullets(items: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEach { line ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text("•", color = Brand.amber, style = brand(TS.Body, heavy))
                Text(line, style = brand(TS.Subheadline))
            }
        }
    }
}

// Lets the user customise the showcase, including its logo and promo image.
@Composable
private fun ShowcaseCustomSheet(onDismiss: () -> Unit, onDone: () -> Unit) {
    val ctx = LocalContext.current
    // This scope is cancelled when the sheet leaves composition, so picker work still running when
    // the sheet closes is cancelled.
    val scope = rememberCoroutineScope()
    val custom = ShowcaseCustom
    // Activity result launchers must be registered on every composition, before any click. That is
    // why both are created here and not inside a click handler.
    val pickLogo = picker(scope, ctx, custom, "logo")
    val pickPromo = picker(scope, ctx, custom, "promo")
    val ar = Lang.t("خصّص العرض","Customise the showcase")
    AdminForm(ar, onDismiss) {
        Text(Lang.t("حط شكل محل العميل عشان يشوف جَرس بهويته.","Add the customer’s look so they see Jaras in their own brand."), color = Brand.sub)
        RCard { logoSection(custom, pickLogo) }
        RCard { infoSection(custom) }
        RCard { promoSection(custom, pickPromo) }
        PrimaryButton(Lang.t("جاهز، ابدأ العرض","Done, start the showcase"), onClick = { onDone(); onDismiss() })
        // Clearing leaves the sheet open, unlike Done, so the user can fill it in again.
        SoftButton(Lang.t("امسح التخصيص","Clear"), onClick = { custom.clear() })
    }
}

// Remembers a photo picker whose result is stored in the given showcase slot.
@Composable
private fun picker(
    scope: CoroutineScope,
    ctx: Context,
    custom: ShowcaseCustom,
    slot: String
): ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?> =
    rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { pickerResult(ctx, custom, slot, uri) }
    }
