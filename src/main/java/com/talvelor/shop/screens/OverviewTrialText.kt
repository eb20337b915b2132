/*
 * Adds two text lines to a column about the account's free trial. The first is a headline that
 * counts the days left or says the trial has ended. The second gives the trial end date and says
 * an email will arrive before it ends; it shows whatever the day count. Each string is passed to
 * Lang.t as an Arabic and English pair.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.DateText

class OverviewTrialText(
    private val days: Int,
    private val account: ShopAccount,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        val arabic: String
        val english: String
        // Zero still counts as remaining, so 0 gives "0 days left in your free trial"; only a
        // negative count switches to the ended wording.
        if (days >= 0) {
            arabic = "باقي " + "$days" + " أيام من تجربتك المجانية"
            english = "$days days left in your free trial"
        } else {
            arabic = "انتهت تجربتك المجانية"
            english = "Your free trial has ended"
        }
        Text(
            text = Lang.t(
                arabic,
                english
            ), style = TS.Headline.brand(heavy)
        )
        Text(
            text = Lang.t("تنتهي في ", "Ends on ") + DateText.day(account.trialEnd) + Lang.t(
                ". بنرسل لك إيميل قبل النهاية عشان تكمل اشتراكك.",
                ". We’ll email you before it ends so you can continue your subscription.",
            ), color = Brand.sub
        )
    }
}
