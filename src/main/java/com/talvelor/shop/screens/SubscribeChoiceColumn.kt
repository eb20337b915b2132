/*
 * Renders the subscription plan picker and tablet add-on from state owned by the caller: the two
 * cards write "single" or "multi" into plan, and the stepper and picker write into branches and
 * buyTablets. Nothing is kept locally, so every change recomposes through those states. The branch
 * stepper appears only while plan is "multi". Switching back to "single" leaves branches.intValue
 * untouched.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.ChoiceCard

/**
 * The plan choice (single vs. multiple branches + branch count) and the tablets add-on.
 */
internal class SubscribeChoiceColumn(
    private val count: Int,
    private val plan: MutableState<String>,
    private val branches: MutableIntState,
    private val buyTablets: MutableIntState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // IntrinsicSize.Min sizes the row to the taller card's minimum height, and fillMaxHeight
        // on each card then stretches both to that same height.
        Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            ChoiceCard(plan.value == "single", Lang.t("محل واحد", "Single shop"), Modifier.weight(1f).fillMaxHeight(), Lang.t("فرع واحد", "One branch"), onClick = { plan.value = "single" })
            ChoiceCard(plan.value == "multi", Lang.t("فروع متعددة", "Multiple branches"), Modifier.weight(1f).fillMaxHeight(), Lang.t("فرعين أو أكثر", "2 or more"), onClick = { plan.value = "multi" })
        }

        // The count is shown in the label, and the range 2..50 is handed to Stepper, matching the
        // "2 or more" card caption.
        if (plan.value == "multi") {
            Stepper(Lang.t("عدد الفروع: ", "Branches: ") + branches.intValue, branches.intValue, 2..50) { branches.intValue = it }
        }
        Text(Lang.t("تبي تشتري تابلت من شركة المثال؟", "Buy tablets from Example Co?"),
            style = brand(TS.Subheadline, FontWeight.SemiBold))
        Text(Lang.t("٥٠٠ ريال للتابلت، مع ستاند التابلت وستاند NFC، يوصلك جاهز. تدفعها الحين مع التسجيل.",
            "500 SAR each, with a tablet stand and an NFC stand, delivered ready to use. You pay now when you sign up."),
            color = Brand.sub, style = brand(TS.Caption))
        BuyTabletsPicker(buyTablets.intValue, count) { buyTablets.intValue = it }
    }
}
