/*
 * Renders the sign-in screen, with every piece of its state held in MutableState objects that the
 * caller creates and passes in. The composable reads these holders to draw and writes user edits
 * straight back into them. Pressing sign in hands the scope and several holders to submit. The
 * forgot-password link only raises the showForgot flag, and the create-account button pushes
 * SignupView onto nav, so any dialogs or results are handled outside this function.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.BusinessChoice
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.ui.BellMark
import com.talvelor.shop.ui.CheckRow
import com.talvelor.shop.ui.Nav
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.TopBar
import com.talvelor.shop.ui.navBarsPadding
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.CoroutineScope

/** Sign-in form shown by LoginView. */
@Composable
internal fun LoginViewContent(
    scope: CoroutineScope,
    nav: Nav,
    email: MutableState<String>,
    password: MutableState<String>,
    showPassword: MutableState<Boolean>,
    keepSignedIn: MutableState<Boolean>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
    choices: MutableState<List<BusinessChoice>>,
    showForgot: MutableState<Boolean>
) {
    // The navy background fills the whole screen behind the top bar and the form, so no area is
    // left uncoloured.
    Column(modifier = Modifier.fillMaxSize().background(Brand.navy)) {
        TopBar("")
        // The scroll state is remembered here, so the scroll position survives recomposition.
        // imePadding lets the form scroll clear of the on-screen keyboard on small screens.
        Box(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding(),
            contentAlignment = Alignment.TopCenter
        ) {
            // widthIn caps the form before fillMaxWidth applies. On a 360dp phone it spans the
            // full width, and on an 800dp tablet it stays 480dp wide, centred by the parent's
            // TopCenter alignment.
            Column(
                Modifier.widthIn(max = 480.dp).fillMaxWidth().padding(24.dp).navBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                BellMark(52.dp)
                Text(
                    Lang.t("تسجيل الدخول", "Sign in"),
                    color = Color.White,
                    style = brandSize(34.sp, FontWeight.Black)
                )
                Text(
                    Lang.t("سجّل دخولك بحساب محلك أو حساب الموظف.", "Sign in with your shop or staff account."),
                    color = Color.White.copy(alpha = 0.8f)
                )
                // The card is clipped before its background is drawn, so the card colour follows
                // the 22dp rounded corners instead of a square box.
                Column(
                    Modifier.clip(rr(22.dp))
                        .background(Brand.card)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    RField(Lang.t("الإيميل أو رقم الجوال", "Email or mobile number")) {
                        // Each keystroke is written into the caller's email holder, so the typed
                        // text lives outside this composable. ImeAction.Next offers a next action
                        // on the keyboard.
                        TextField(
                            email.value, { email.value = it },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                            shape = rr(12.dp),
                            colors = TextFieldDefaults.colors()
                        )
                    }
                    RField(Lang.t("كلمة المرور", "Password")) {
                        // The mask depends only on showPassword. When it is false,
                        // PasswordVisualTransformation hides the characters on screen, but
                        // password.value still holds the plain text.
                        TextField(
                            password.value, { password.value = it },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done
                            ),
                            visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                            trailingIcon = {
                                Text(
                                    if (showPassword.value) Lang.t("إخفاء", "Hide") else Lang.t("إظهار", "Show"),
                                    color = Color(0xFF44607D),
                                    fontSize = 12.sp,
                                    modifier = Modifier.pressable {
                                        // Flipping the flag recomposes both the field's
                                        // transformation and this label, so the mask and the
                                        // Show/Hide wording always change together.
                                        showPassword.value = !showPassword.value
                                    }.padding(horizontal = 2.dp)
                                )
                            },
                            shape = rr(12.dp),
                            colors = TextFieldDefaults.colors()
                        )
                    }
                    // The new checked value goes into keepSignedIn, which is one of the holders
                    // passed to submit.
                    CheckRow(
                        keepSignedIn.value,
                        Lang.t("احفظ بياناتي وخلّني مسجّل دخول", "Save my details and keep me signed in")
                    ) { keepSignedIn.value = it }
                    // An empty string means there is no error. Any non-empty value in error shows
                    // this red line until something clears it.
                    if (error.value.isNotEmpty()) Text(
                        error.value,
                        color = Brand.red,
                        style = brand(TS.Subheadline, FontWeight.SemiBold)
                    )
                    // submit receives the holders themselves, not their current values. Any write
                    // it makes to error, busy or choices therefore appears here on the next
                    // recomposition. showPassword, showForgot and nav are not passed to it.
                    PrimaryButton(
                        Lang.t("تسجيل الدخول", "Sign in"),
                        busy = busy.value,
                        onClick = {
                            submit(scope, error, email, password, busy, keepSignedIn, choices)
                        }
                    )
                    Text(
                        Lang.t("نسيت كلمة المرور؟", "Forgot password?"),
                        color = Brand.amber,
                        textAlign = TextAlign.Center,
                        style = brand(TS.Subheadline, FontWeight.SemiBold),
                        modifier = Modifier.fillMaxWidth().pressable {
                            // This only sets the flag to true and never resets it. Whatever reads
                            // showForgot decides what to show and when to clear it.
                            showForgot.value = true
                        }.padding(6.dp)
                    )
                    // A full-width, 1dp box filled with the line colour acts as a divider between
                    // sign-in and sign-up.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Brand.line)
                    )
                    // The lambda builds SignupView only when nav runs it, and the push leaves this
                    // screen's state holders as they are.
                    SoftButton(
                        Lang.t("جديد على جَرس؟ أنشئ حساب", "New to Jaras? Create an account"),
                        icon = "person.badge.plus",
                        onClick = { nav.push { SignupView() } }
                    )
                }
            }
        }
    }
}
