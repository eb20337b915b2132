/*
 * Lays out a password field with an eye icon beside it. Both share two states: the password text
 * and whether it is shown. Tapping the icon flips showPw, which unmasks the field and changes the
 * icon.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.pressable

class LoginPasswordRow(private val password: MutableState<String>, private val showPw: MutableState<Boolean>) {
    @Composable operator fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the field take all the width the icon leaves free.
            Box(Modifier.weight(1f)) {
                // The text is masked only while showPw is false.
                RText(password.value, { password.value = it }, "••••••••", keyboardType = KeyboardType.Password, isPassword = !showPw.value)
            }
            // Eye icon toggles password visibility
            SF(if (showPw.value) "eye.slash" else "eye", Brand.sub, 22.dp, Modifier.pressable { showPw.value = !showPw.value })
        }
    }
}
