/*
 * Draws the shop-subscription form inside a column, binding each labelled RField to a MutableState
 * that the creator of this object owns and passes in. Every field reads its state during
 * composition, so an edit written back into a state recomposes the form. The POS choice controls
 * whether an extra required field appears. The city state is shared between the city field and the
 * location picker. The form ends with an agreement checkbox and a privacy-policy link that only
 * raises a flag for other code to act on.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talvelor.shop.core.Lang
import com.talvelor.shop.ui.CheckRow
import com.talvelor.shop.ui.LinkButton
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.RField

/**
 * Holds references to the states and owns none of them, so values typed here stay with the caller
 * between compositions.
 */
internal class SubscribeFieldsContent(
    private val nameDelegate: MutableState<String>,
    private val shopDelegate: MutableState<String>,
    private val emailDelegate: MutableState<String>,
    private val phoneDelegate: MutableState<String>,
    private val notifyDelegate: MutableState<String>,
    private val cityDelegate: MutableState<String>,
    private val posDelegate: MutableState<String>,
    private val posOtherDelegate: MutableState<String>,
    private val mainPlaceDelegate: MutableState<PickedPlace>,
    private val notesDelegate: MutableState<String>,
    private val agreeDelegate: MutableState<Boolean>,
    private val showPrivacyDelegate: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Fields appear top to bottom in the order written, and each label is given to Lang.t in
        // Arabic first and English second.
        RField(
            Lang.t("اسمك", "Your name"),
            required = true,
            content = nameContent(nameDelegate),
        )
        RField(
            Lang.t("اسم المحل", "Shop name"),
            required = true,
            content = shopContent(shopDelegate),
        )
        RField(
            Lang.t("الإيميل", "Email"),
            required = true,
            content = emailContent(emailDelegate),
        )
        RField(
            Lang.t("رقم الجوال", "Mobile number"),
            required = true,
            content = phoneContent(phoneDelegate),
        )
        RField(
            Lang.t(
                "كيف تحب نرسل لك الرسائل؟ (الفواتير، التذكيرات، كلمة المرور)",
                "How should we send you messages? (invoices, reminders, password)",
            ),
            content = notifyContent(notifyDelegate),
        )
        RField(
            Lang.t("المدينة", "City"),
            content = cityContent(cityDelegate),
        )
        RField(
            Lang.t("نظام نقاط البيع الحالي", "Current POS system"),
            content = posContent(posDelegate),
        )
        // A POS system not in the list gets its own name field.
        if (posDelegate.value == "Other") {
            // Because posDelegate.value is read here, changing the POS choice recomposes and adds
            // or removes this field; hiding it does not clear posOtherDelegate, so an earlier name
            // stays in that state.
            RField(
                Lang.t("اسم النظام", "System name"),
                required = true,
                content = posOtherContent(posOtherDelegate),
            )
        }
        // The location content also gets cityDelegate, so it sees the city chosen above;
        // mainPlaceDelegate holds an unset place until one is picked.
        RField(
            Lang.t("موقع المحل (اختياري)", "Shop location (optional)"),
            content = mainPlaceContent(mainPlaceDelegate, cityDelegate),
        )
        RField(
            Lang.t("شي تحب نعرفه؟", "Anything we should know?"),
            content = notesContent(notesDelegate),
        )

        // Places the checkbox and the link on one line, 4 dp apart and vertically centred.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // IntrinsicSize.Max sizes the box to the width the checkbox row needs to show without
            // wrapping.
            Box(modifier = Modifier.width(IntrinsicSize.Max), contentAlignment = Alignment.TopStart) {
                CheckRow(
                    checked = agreeDelegate.value,
                    label = Lang.t("أوافق على", "I agree to the"),
                    onCheck = { agreeDelegate.value = it },
                )
            }
            LinkButton(
                text = Lang.t("سياسة الخصوصية", "privacy policy"),
                onClick = { showPrivacyDelegate.value = true },
            )
        }
    }
}
