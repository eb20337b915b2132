/*
 * Builds the password step of a sign-up form inside a column. It shows the lowercased email the
 * account will use, two masked single-line password fields and three rule checks. Each field
 * writes straight into the caller's MutableState, so every keystroke recomposes and re-evaluates
 * the checks.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.RField

@Composable
internal fun ColumnScope.SubscribeViewContent(
    emailState: MutableState<String>,
    pw1State: MutableState<String>,
    pw2State: MutableState<String>,
) {
    Text(
        Lang.t("بتسجّل دخولك بـ ", "You’ll sign in with ") +
            emailState.value.lowercase(), color = Brand.sub, style = brand(TS.Subheadline))
    RField(Lang.t("كلمة المرور", "Password")) {
        BasicTextField(
            value = pw1State.value,
            onValueChange = { pw1State.value = it },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
    }
    RField(Lang.t("أكّد كلمة المرور", "Confirm password")) {
        BasicTextField(
            value = pw2State.value,
            onValueChange = { pw2State.value = it },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
    }
    // Length counts UTF-16 chars, so "abc1234" (7) fails and "abc12345" passes.
    RuleRow(pw1State.value.length >= 8, Lang.t("٨ أحرف أو أكثر", "At least 8 characters"))
    // isLetter and isDigit are Unicode-aware, so Arabic letters or digits also satisfy this.
    RuleRow(pw1State.value.any { it.isLetter() } && pw1State.value.any { it.isDigit() },
        Lang.t("حروف وأرقام", "Letters and numbers"))
    // The isNotEmpty check keeps two blank fields from counting as a match.
    RuleRow(pw1State.value.isNotEmpty() && pw1State.value == pw2State.value,
        Lang.t("كلمتا المرور متطابقتين", "Both passwords match"))
}
