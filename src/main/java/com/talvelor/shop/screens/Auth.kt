/*
 * Builds the app's entry screens: an animated welcome page, a login form, a password-reset sheet
 * and a picker for businesses that share one phone number. WelcomeView pushes LoginView or the
 * services screen onto the navigator taken from LocalNav. LoginView keeps its form values in
 * MutableState holders and passes them to the top-level submit. That function calls
 * ShopStore.signIn in a coroutine and writes back an error text, a cleared password or a list of
 * business choices. A non-empty choices list shows ChooseBusinessSheet, and a pick signs in with
 * that choice's login and the password still held in state.
 */
package com.talvelor.shop.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.BusinessChoice
import com.talvelor.shop.core.ChooseBusiness
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.OdooError
import com.talvelor.shop.core.Prefs
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.LocalDark
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.brandSize
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.TalvelorLoader
import com.talvelor.shop.ui.barsPadding
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import com.talvelor.shop.ui.SF
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ▸ WELCOME — radiating rings on navy, logo + pitch, free-trial note,
//    and the two CTAs: log in, or see the services and subscribe.

@Composable
fun WelcomeBackground(modifier: Modifier = Modifier) {
    // All three ring scales share one infinite transition. Each moves between 0.96 and 1.06 over
    // 2400 ms and then reverses. The start delay i * 300 gives delays of 0, 300 and 600 ms, so the
    // rings pulse out of step.
    val inf = rememberInfiniteTransition(label = "rings")
    val scales = (0..2).map { i ->
        inf.animateFloat(0.96f, 1.06f, infiniteRepeatable(tween(2400, i * 300, FastOutSlowInEasing), RepeatMode.Reverse), label = "r$i")
    }
    // clipToBounds keeps the larger rings from drawing outside the canvas. With the scale applied,
    // the outer ring can reach about 360 dp in radius.
    Canvas(modifier.fillMaxSize().background(Brand.navy).clipToBounds()) {
        // The rings are centred 120 dp above the middle of the canvas rather than on it.
        val cx = size.width / 2; val cy = size.height / 2 - 120.dp.toPx()
        for (i in 0..2) {
            // The base diameters are 320, 500 and 680 dp. Each is halved to a radius and
            // multiplied by the live scale, so ring 1 at its peak is 250 dp × 1.06 = 265 dp.
            val r = (320 + i * 180).dp.toPx() / 2 * scales[i].value
            // Alpha falls from 0.10 to 0.075 to 0.05 from the inner ring outward, so the outer
            // rings are fainter.
            drawCircle(Brand.amber.copy(alpha = 0.10f - i * 0.025f), radius = r, center = Offset(cx, cy), style = Stroke(2.dp.toPx()))
        }
    }
}

/// Outlined CTA for the dark Welcome screen.
@Composable
fun OutlineOnDark(text: String, icon: String? = null, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 52.dp).pressable(onClick = onClick)
            .clip(rr(14.dp))
            .background(Color.White.copy(alpha = .08f))
            .border(1.dp, Color.White.copy(alpha = .35f), rr(14.dp)),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and its 8 dp gap are added only when an icon name is given. Without them the
        // text stays centred by the row's Center arrangement.
        if (icon != null) { SF(icon, Color.White, 18.dp); Spacer(Modifier.width(8.dp)) }
        Text(text, color = Color.White, style = brand(TS.Headline, heavy))
    }
}

@Composable
fun WelcomeView() {
    val nav = LocalNav.current
    // appear starts false and the first LaunchedEffect flips it to true. The state change makes a
    // animate from 0 to 1 over 500 ms after a 100 ms delay.
    var appear by remember { mutableStateOf(false) }
    val a by animateFloatAsState(if (appear) 1f else 0f, tween(500, 100), label = "a")
    LaunchedEffect(Unit) { appear = true }

    Box(Modifier.fillMaxSize()) {
        WelcomeBackground()
        // BoxWithConstraints exposes the height left after the bar padding. The inner column reads
        // it as maxHeight.
        BoxWithConstraints(Modifier.fillMaxSize().barsPadding()) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The minimum height of maxHeight makes this column at least one screen tall, so
                // the two weighted spacers share the spare space and push the buttons toward the
                // bottom. When the content is taller than the screen, the spacers fall to their
                // minimums and the outer verticalScroll takes over.
                Column(
                    Modifier.widthIn(max = 480.dp).fillMaxWidth().heightIn(min = this@BoxWithConstraints.maxHeight).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Language toggle in the corner.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        // Every Lang.t call in this document passes the Arabic text first. So this
                        // label shows "English" while the app is in Arabic and "العربية"
                        // otherwise. A tap calls Lang.toggle.
                        Text(Lang.t("English", "العربية"), color = Color.White,
                            style = brand(TS.Subheadline, FontWeight.Bold),
                            modifier = Modifier.pressable { Lang.toggle() }
                                .border(1.dp, Color.White.copy(alpha = .35f), rr(10.dp))
                                .padding(horizontal = 12.dp, vertical = 6.dp))
                    }
                    // The logo block fades in with a and rises from 16 dp below its resting place.
                    // The spacer above it has a weight but keeps at least 30 dp.
                    Spacer(Modifier.weight(1f).heightIn(min = 30.dp))
                    // Logo + pitch
                    Column(Modifier.graphicsLayer { alpha = a; translationY = (1 - a) * 16.dp.toPx() },
                        verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        TalvelorLoader(96.dp)
                        Text(Lang.t("زونتو", "Zunto"), color = Color.White, style = brandSize(44.sp, FontWeight.Black))
                        Text(Lang.t(
                            "جوال عميلك هو البيجر.\nبدون أجهزة تشتريها أو تضيع.",
                            "Your customer’s phone is the pager.\nNo buzzers to buy or lose."
                        ), color = Color.White.copy(alpha = .85f),
                            style = brand(TS.Title3, FontWeight.SemiBold), textAlign = TextAlign.Center)
                    }
                    // The button block fades in with the same value but starts 24 dp low, so it
                    // travels further than the logo block while both finish together.
                    Spacer(Modifier.weight(1f).heightIn(min = 40.dp))
                    // CTAs
                    Column(Modifier.graphicsLayer { alpha = a; translationY = (1 - a) * 24.dp.toPx() },
                        verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        PrimaryButton(Lang.t("عندي حساب، سجّل دخولي", "I have an account"), icon = "person.crop.circle.fill") {
                            // nav.push takes a composable builder. The services screen is given
                            // the navigator explicitly, while LoginView reads it from LocalNav
                            // itself.
                            nav.push { LoginView() }
                        }
                        OutlineOnDark(Lang.t("اعرف خدماتنا واشترك", "See our services and subscribe"), icon = "sparkles") {
                            nav.push { servicesScreen(nav) }
                        }
                        Text(
                            Lang.t("تجربة مجانية ٧ أيام · بدون بطاقة", "7-day free trial · No card needed"),
                            color = Color.White.copy(alpha = .65f), style = brand(TS.Footnote, FontWeight.SemiBold),
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                }
            }
        }
    }
}

// ▸ LOGIN

@Composable
fun LoginView() {
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    // The login field is prefilled from the stored "talvelor-email" preference. It starts empty
    // when no value is stored.
    val emailState = remember { mutableStateOf(Prefs.str("talvelor-email").orEmpty()) }
    var email by emailState
    // Each field is kept as a MutableState holder and also read through a delegated var. The
    // composable uses the plain var, while submit reads and writes the same holder from outside
    // this function.
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val keepState = remember { mutableStateOf(true) }
    var keep by keepState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    var showForgot by remember { mutableStateOf(false) }
    var sheetOpen by remember { mutableStateOf(false) }
    val choicesState = remember { mutableStateOf(listOf<BusinessChoice>()) }
    var choices by choicesState
    // The seven-argument call resolves to the top-level submit, not to this zero-argument local
    // function. This local version just binds this screen's state holders.
    fun submit() = submit(scope, errorState, emailState, passwordState, busyState, keepState, choicesState)
    // A tapped business from the picker signs straight in with the same password.
    fun signInAs(login: String) = scope.launch {
        // busy drives the Log in button's busy flag. The password is cleared only after a
        // successful sign-in. CancellationException is rethrown so that a cancelled scope ends the
        // coroutine instead of showing the error text.
        busy = true
        try { ShopStore.signIn(login, password, keep); password = "" }
        catch (ce: CancellationException) { throw ce }
        catch (_: Exception) { error = Lang.t("ما قدرنا نسجّل الدخول. حاول مرة ثانية.",
                                              "We couldn’t sign you in. Please try again.") }
        finally { busy = false }
    }
    // Everything inside reads LocalDark as true, because this screen draws on the navy background.
    CompositionLocalProvider(LocalDark provides true) {
        Column(Modifier.fillMaxSize().background(Brand.navy).barsPadding().verticalScroll(rememberScrollState())) {
            // Top bar
            Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The back button pops the navigator. Its chevron points forward in right-to-left
                // layouts so it still points toward the screen's leading edge.
                Box(Modifier.size(44.dp).pressable { nav.pop() }, contentAlignment = Alignment.Center) {
                    SF(if (Lang.isRTL) "chevron.forward" else "chevron.backward", Color.White, 18.dp)
                }
                Spacer(Modifier.weight(1f))
                Text(if (sheetOpen) Lang.t("عندي حساب", "Log in") else Lang.t("حساب جديد", "Create account"),
                    color = Color.White.copy(alpha = .6f), style = brand(TS.Subheadline, heavy))
                Spacer(Modifier.weight(1f))
                // This empty 44 dp box mirrors the back button's size, which keeps the title
                // centred between the two weighted spacers.
                Box(Modifier.size(44.dp))
            }
            Column(Modifier.widthIn(max = 440.dp).align(Alignment.CenterHorizontally).padding(horizontal = 20.dp)) {
                Text(Lang.t("حيّاك اللي ماعندك بيجر.", "No pager, no problem."), color = Color.White,
                    style = brand(TS.Title2, heavy))
                Text(Lang.t("جوال عميلك هو البيجر. لا أجهزة.", "Your customer's phone is the pager. No hardware."),
                    color = Color.White.copy(alpha = .7f), style = brand(TS.Subheadline, FontWeight.SemiBold),
                    modifier = Modifier.padding(top = 2.dp, bottom = 26.dp))

                // The form stays hidden until the button below sets sheetOpen. Nothing in this
                // screen sets it back to false.
                if (!sheetOpen) {
                    PrimaryButton(Lang.t("لدي حساب", "I have an account")) { sheetOpen = true }
                } else {
                    RField(Lang.t("رقم الجوال", "Mobile number")) {
                        // This field holds the login sent to sign-in, whether email or mobile.
                        // The keyboard is set to email so letters and the at-sign can be typed.
                        OutlinedTextField(email, { email = it }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                            shape = rr(12.dp), modifier = Modifier.fillMaxWidth())
                    }
                    Spacer(Modifier.height(12.dp))
                    RField(Lang.t("كلمة المرور", "Password")) {
                        OutlinedTextField(password, { password = it }, singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            shape = rr(12.dp), modifier = Modifier.fillMaxWidth())
                    }
                    // The error line is shown only while its text is non-empty. submit resets it
                    // to an empty string at the start of every attempt.
                    if (error.isNotEmpty()) Text(error, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold),
                        modifier = Modifier.padding(top = 8.dp))
                    // Tapping anywhere on the row toggles keep. keep starts true and is passed to
                    // ShopStore.signIn as its third argument.
                    Row(
                        Modifier.fillMaxWidth().padding(top = 12.dp).pressable { keep = !keep },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val shape = rr(6.dp)
                        Box(
                            Modifier.size(20.dp)
                                .clip(shape)
                                .background(if (keep) Brand.amber else Brand.card)
                                .border(1.dp, if (keep) Brand.amber else Brand.line, shape),
                            contentAlignment = Alignment.Center
                        ) {
                            if (keep) SF("checkmark", Color.White, 12.dp)
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(
                            Lang.t("أبقِني مسجلاً للدخول", "Keep me signed in"),
                            style = brand(TS.Subheadline, FontWeight.SemiBold)
                        )
                    }
                    Text(
                        Lang.t("نسيت كلمة المرور؟", "Forgot your password?"),
                        color = Brand.amber,
                        style = brand(TS.Subheadline, FontWeight.SemiBold),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 12.dp)
                            .pressable { showForgot = true }
                    )
                    Spacer(Modifier.height(16.dp))
                    // The button gets the same busy flag that submit and signInAs set while their
                    // coroutines run.
                    PrimaryButton(Lang.t("سجّل الدخول", "Log in"), busy = busy) { submit() }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
    // The reset sheet is seeded with whatever is in the login field at the moment it opens.
    // Dismissing it removes it from composition, so its remembered state starts over on the next
    // open.
    if (showForgot) ForgotPasswordView(email) { showForgot = false }
    // The picker stays up while choices is non-empty, and dismissing it clears the list. A pick
    // clears the list first, which closes the sheet before signInAs launches with that choice's
    // login.
    if (choices.isNotEmpty()) ChooseBusinessSheet(choices, { choices = emptyList() }) { c ->
        choices = emptyList(); signInAs(c.login)
    }
}

/** Signs in with the typed login and password (LoginView, LoginViewContent); each failure gets
 *  its text, and a mobile shared by several businesses fills [choices]. */
internal fun submit(
    scope: CoroutineScope, error: MutableState<String>, email: MutableState<String>, password: MutableState<String>,
    busy: MutableState<Boolean>, keep: MutableState<Boolean>, choices: MutableState<List<BusinessChoice>>,
) {
    // The old error is cleared before validation, so a fixed input no longer shows the previous
    // message.
    error.value = ""
    // Only empty strings are rejected here. A value made of spaces passes and goes on to signIn.
    if (email.value.isEmpty() || password.value.isEmpty()) {
        error.value = Lang.t("اكتب الإيميل أو الجوال وكلمة المرور", "Enter your email or mobile and password"); return
    }
    // submit returns as soon as the coroutine is launched. Results reach the UI only through the
    // state holders.
    scope.launch {
        busy.value = true
        // The password is cleared only on success. A failed attempt, or a ChooseBusiness result,
        // keeps it for the retry or the pick.
        try { ShopStore.signIn(email.value, password.value, keep.value); password.value = "" }
        catch (ce: CancellationException) { throw ce }
        catch (e: ChooseBusiness) {
            // A mobile number shared by several businesses comes back as a list. A non-empty list
            // opens the picker, and the password stays in state so the pick can sign in with it.
            choices.value = e.choices            // shared mobile number — ask which business
        }
        catch (e: OdooError) {
            // The branches are checked in order. A 404 wins even if the error is also busy. A busy
            // error shows its own message, or an empty string when the message is null. A code of
            // -2 is matched before the general negative case, so -2 gives the offline text and -1
            // gives the "couldn't reach" text. Zero and positive codes other than 404 get the
            // wrong-credentials text.
            error.value = when {
                // No account with this mobile number.
                e.code == 404 -> Lang.t("ما لقينا حساب بهذا الرقم. جرّب الإيميل.",
                                        "We couldn’t find an account with this mobile number. Try your email.")
                // Busy errors carry their own message — show it as-is.
                e.isBusy -> e.message ?: ""
                // -2 is offline; other negative codes mean the server couldn't be reached.
                e.code == -2 -> Lang.t("ما فيه اتصال بالإنترنت. تأكد من الاتصال وحاول مرة ثانية.",
                                       "No internet connection. Check the connection and try again.")
                e.code < 0 -> Lang.t("ما قدرنا نوصل لزونتو الحين. حاول بعد دقيقة.",
                                     "We couldn’t reach Zunto right now. Try again in a minute.")
                else -> Lang.t("البيانات أو كلمة المرور غير صحيحة", "Wrong email, mobile or password")
            }
        } catch (_: Exception) {
            // This covers failures that are neither ChooseBusiness nor OdooError. Busy is still
            // reset in the finally block.
            error.value = Lang.t("ما قدرنا نسجّل الدخول. حاول مرة ثانية.",
                                 "We couldn’t sign you in. Please try again.")
        } finally { busy.value = false }
    }
}

// ▸ FORGOT PASSWORD
//
// One field, two doors: an email goes through Odoo's password reset;
// a mobile number that belongs to exactly one business gets the link on
// WhatsApp. A number shared by several businesses has to use the email.
@Composable
fun ForgotPasswordView(initial: String, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The field starts from the login passed in by the caller, and every later edit stays local to
    // this sheet.
    var email by remember { mutableStateOf(initial) }
    var busy by remember { mutableStateOf(false) }
    // sent swaps the form for the confirmation view. viaWhatsApp then chooses that view's icon,
    // colour and wording.
    var sent by remember { mutableStateOf(false) }
    var viaWhatsApp by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    fun send() = scope.launch {
        // The typed value is trimmed, lowercased and passed through ShopStore.westernDigits. The
        // same normalised login is used for the lookup and for the request.
        val login = ShopStore.westernDigits(email.trim().lowercase())
        busy = true
        try {
            when {
                // The mobile check runs first, so any value that looksLikeMobile accepts never
                // reaches the "@" branch.
                ShopStore.looksLikeMobile(login) -> {
                    val accounts = ShopStore.businesses(login)
                    when {
                        // The number of matching accounts decides the outcome. More than one asks
                        // for the email, exactly one sends the WhatsApp request, and none gives
                        // the not-found text.
                        accounts.size > 1 -> {
                            error = Lang.t(
                                "هذا الرقم مسجّل لأكثر من نشاط تجاري. اكتب إيميل الحساب اللي تبي تغيّر كلمة مروره.",
                                "This number is used by more than one business. Enter the email of the account you want to reset.")
                        }
                        accounts.isNotEmpty() -> {
                            // One business: ask the server to send the link on WhatsApp.
                            try {
                                // The request posts a form whose x_name field carries the
                                // normalised mobile login.
                                Odoo.shared.postFormJSON("/website/form/x_talvelor_pw_req", mapOf("x_name" to login))
                                // Both flags are set only after the post returns without throwing.
                                // The confirmation view therefore never shows for a failed
                                // request.
                                viaWhatsApp = true; sent = true
                            } catch (ce: CancellationException) { throw ce }
                            catch (_: Exception) {
                                error = Lang.t("ما قدرنا نرسل الرابط. حاول مرة ثانية.",
                                    "We couldn’t send the link. Please try again.")
                            }
                        }
                        else -> {
                            error = Lang.t("ما لقينا حساب بهذا الرقم. جرّب الإيميل.",
                                "We couldn’t find an account with this mobile number. Try your email.")
                        }
                    }
                }
                "@" in login -> {
                    // Any login containing "@" goes to Odoo.shared.resetPassword. The confirmation
                    // wording says a link arrives only if the email has an account.
                    try { Odoo.shared.resetPassword(login); sent = true }
                    catch (ce: CancellationException) { throw ce }
                    catch (_: Exception) {
                        error = Lang.t("ما قدرنا نرسل الرابط. حاول مرة ثانية.",
                            "We couldn’t send the link. Please try again.")
                    }
                }
                else -> {
                    // Input that is neither a mobile number nor contains "@" is rejected without
                    // any server call.
                    error = Lang.t("اكتب إيميل أو رقم جوال صحيح",
                        "Enter a valid email or mobile number")
                }
            }
        } catch (ce: CancellationException) { throw ce
        } catch (_: Exception) {
            // The mobile lookup failed to reach the server.
            error = Lang.t("ما قدرنا نرسل الرابط. حاول مرة ثانية.",
                "We couldn’t send the link. Please try again.")
        } finally {
            // busy is reset on every path, including the branches that only set an error.
            busy = false
        }
    }

    RSheet(Lang.t("نسيت كلمة المرور", "Forgot password"), onDismiss) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // Once sent is true the form is no longer shown, so the user can only close the sheet
            // from here.
            if (sent) {
                Spacer(Modifier.weight(1f))
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    SF(if (viaWhatsApp) "message.fill" else "envelope.badge.fill",
                        if (viaWhatsApp) Brand.green else Brand.amber, 54.dp)
                    Text(
                        if (viaWhatsApp) Lang.t("شيّك الواتساب", "Check your WhatsApp")
                        else Lang.t("أرسلنا لك الرابط", "Check your email"),
                        style = brand(TS.Title2, heavy))
                    Text(
                        if (viaWhatsApp) Lang.t(
                            "أرسلنا رابط تغيير كلمة المرور على الواتساب. إذا ما وصلك خلال دقيقة، شيّك إيميلك.",
                            "We sent the password link to your WhatsApp. If it doesn’t arrive within a minute, check your email.")
                        else Lang.t(
                            "إذا الإيميل مسجّل عندنا، بيوصلك رابط تختار منه كلمة مرور جديدة.",
                            "If this email has a Zunto account, you’ll get a link to choose a new password."),
                        color = Brand.sub, textAlign = TextAlign.Center)
                    // Done only calls onDismiss. The caller removes the sheet, which discards the
                    // sent state.
                    PrimaryButton(Lang.t("تم", "Done")) { onDismiss() }
                }
                Spacer(Modifier.weight(1f))
            } else {
                Text(Lang.t(
                    "اكتب إيميلك وبنرسل الرابط على الإيميل، أو رقم جوالك وبنرسله على الواتساب.",
                    "Enter your email to get the link by email, or your mobile number to get it on WhatsApp."),
                    color = Brand.sub)
                RField(Lang.t("الإيميل أو رقم الجوال", "Email or mobile number")) {
                    OutlinedTextField(email, { email = it }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        shape = rr(12.dp), modifier = Modifier.fillMaxWidth())
                }
                if (error.isNotEmpty())
                    Text(error, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
                // send launches a new coroutine on each tap. The button's busy flag reflects the
                // state of the current request.
                PrimaryButton(Lang.t("أرسل الرابط", "Send the link"), busy = busy) { send() }
            }
        }
    }
}

// ▸ CHOOSE BUSINESS — when one phone number belongs to more than one
// business, sign-in cannot guess, so the user picks which one to open.
@Composable
fun ChooseBusinessSheet(choices: List<BusinessChoice>, onDismiss: () -> Unit,
                        pick: (BusinessChoice) -> Unit) {
    // The sheet shows one tappable row per choice, in list order, under an explanation of why the
    // choice is needed.
    RSheet(Lang.t("اختر النشاط", "Choose a business"), onDismiss) {
        // RSheet's page scrolls already; a second scroll inside it would be measured unbounded.
        Column(Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(Lang.t("رقمك مسجّل لأكثر من نشاط تجاري. اختر اللي تبي تفتحه:",
                "Your number is used by more than one business. Choose the one to open:"),
                color = Brand.sub)
            for (c in choices) {
                // A tap hands the whole choice to pick. The caller decides what signing in as that
                // business means.
                Row(Modifier.fillMaxWidth().pressable { pick(c) }
                    .clip(rr(16.dp))
                    .background(Brand.card)
                    .border(1.dp, Brand.line, rr(16.dp))
                    .padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(44.dp).clip(rr(12.dp)).background(Brand.tint),
                        contentAlignment = Alignment.Center) {
                        SF("storefront.fill", Brand.amber, 22.dp)
                    }
                    // The business name is shown, falling back to the choice's login when the name
                    // is empty.
                    Text(c.shop.ifEmpty { c.login }, Modifier.weight(1f),
                        style = brand(TS.Headline, heavy))
                    SF("chevron.forward", Brand.sub, 18.dp)
                }
            }
        }
    }
}
