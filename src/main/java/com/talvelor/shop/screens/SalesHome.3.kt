package com.talvelor.shop.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.SoftButton

// MARK: - sales

@Composable
private fun SalesAddShop(
    s: SalesStore, ctx: Context, make: () -> Unit, open: (String) -> Unit,
) {
    RCard {
        // The sign-up actions need the code, so they are only offered once it exists.
        if (s.code.isEmpty()) {
            Text(Lang.t("أول شي: اصنع كودك", "First, make your code"),
                style = brand(TS.Title3, heavy))
            PrimaryButton(Lang.t("اصنع كودي", "Make my code"), onClick = { make() })
        } else {
            Text(Lang.t("سجّل محل مع صاحبه", "Sign a shop up with the owner"),
                style = brand(TS.Title3, heavy))
            Text(Lang.t("افتح صفحة التسجيل وعبّها مع صاحب المحل. كودك مكتوب فيها تلقائياً، وصاحب المحل يختار كلمة المرور حقته.",
                "Open the sign-up page and fill it in with the shop owner. Your code is already in it, and the owner picks their own password."),
                color = Brand.sub)
            PrimaryButton(Lang.t("ابدأ تجربة مجانية لمحل", "Start a free trial for a shop"),
                onClick = { open(s.signupURL(true)) })
            SoftButton(Lang.t("أرسل الرابط لصاحب المحل", "Send the link to the owner"),
                icon = "square.and.arrow.up", onClick = { shareText(ctx, s.signupURL(false)) })
        }
    }
    RCard {
        Text(Lang.t("محلاتي", "My shops"), style = brand(TS.Title3, heavy))
        if (s.shops.isEmpty()) {
            Text(Lang.t("ما فيه محلات بكودك بعد", "No shops with your code yet"), color = Brand.sub)
        }
        s.shops.forEach { shop ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(shop.name, Modifier.weight(1f), style = brand(TS.Headline, FontWeight.Bold))
                    Pill(
                        shopStatus(shop.status),
                        if (shop.status == "active") Brand.green else if (shop.status == "trial") Brand.amber else Brand.sub,
                    )
                }
                // Any billing other than monthly or yearly becomes an empty plan, which the filter
                // below removes.
                val plan = when (shop.billing) { "monthly" -> Lang.t("شهري", "Monthly"); "yearly" -> Lang.t("سنوي", "Yearly"); else -> "" }
                // Empty parts are dropped so no stray separator appears, e.g. city "Riyadh" with
                // yearly billing gives "Riyadh · Yearly", and no city with unknown billing gives
                // nothing.
                val parts = listOf(shop.city, plan).filter { it.isNotEmpty() }.joinToString(" · ")
                if (parts.isNotEmpty()) Text(parts, color = Brand.sub, style = brand(TS.Footnote))
            }
            // A divider is drawn after every shop, including the last.
            Box(Modifier.fillMaxWidth().height(1.dp).background(Brand.line))
        }
    }
}

/**
 * Prefix matching lets any status beginning with "expire" or "cancel" share one label; any other
 * unknown status is shown as the raw string.
 */
private fun shopStatus(status: String): String = when {
    status == "active" -> Lang.t("فعّال", "Active")
    status == "trial" -> Lang.t("تجريبي", "Trial")
    status.startsWith("expire") -> Lang.t("منتهي", "Expired")
    status.startsWith("cancel") -> Lang.t("ملغي", "Cancelled")
    else -> status
}
