/*
 * Shows a branding card that tells the user who controls this branch's look. When the main account
 * shares its brand, the text says edits come from the main shop; otherwise it says the owner
 * manages it. An owner viewing a shared brand also gets a button to switch to the main shop.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.ui.PrimaryButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.BrandingPageCardContent(store: ShopStore, scope: CoroutineScope) {
    val shared = store.mainAccount.brandShared
    Text(
        if (shared) Lang.t(
            "هذا الفرع يستخدم نفس هوية المحل الرئيسي (الشعار والألوان والإعلان وشاشة العميل). غيّرها من المحل الرئيسي وتتحدث هنا تلقائياً.",
            "This branch uses the main shop’s look (logo, colours, ad and customer screen). Change it from the main shop and it updates here automatically."
        ) else Lang.t(
            "صاحب المحل هو اللي يغيّر هوية هذا الفرع.",
            "The shop owner manages this branch’s look."
        )
    )
    // The owner can jump to the main shop, where the shared look is edited.
    if (store.isBoss && store.mainAccount.brandShared) {
        // The switch runs as a coroutine in the caller's scope, so it continues after the click
        // handler returns and ends if that scope is cancelled.
        PrimaryButton(Lang.t("افتح المحل الرئيسي", "Open the main shop"), onClick = {
            scope.launch { store.switchBranch(store.mainAccount.id) }
        })
    }
}
