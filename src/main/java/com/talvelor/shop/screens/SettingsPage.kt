/*
 * Builds the Settings screen from `ShopStore` state and chooses cards by context. Device mode
 * appears only when a shop is open. My details and store details appear only for a manager who is
 * not an admin inside a shop. Password and account actions are always shown. The rating sheet and
 * the sign-out and delete confirmations are driven by flags created at page level. Those flags are
 * passed down into the account card, so the dialogs are composed outside the page body. Each
 * editing card seeds remembered fields from `store.mainAccount` and saves through a suspend
 * function launched in its own scope. That function toggles `busy` and reports through the page's
 * `ToastState` or a local note or error.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.CityField
import com.talvelor.shop.ui.LocalNav
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RPage
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.ToastState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Confirms a saved setting. */
internal fun settingsPageSaved(toast: ToastState) = toast.show(Lang.t("تم الحفظ ✓", "Saved ✓"))

/**
 * Settings, reached from the Settings section, the cashier's gear and the admin's More: language,
 * what opens first, mode, device, appearance, my details, password, store details, privacy,
 * rating, sign out and account deletion.
 */
@Composable
fun SettingsPage() {
    val store = ShopStore
    val nav = LocalNav.current
    val scope = rememberCoroutineScope()
    // The same toast is given to `DashPage` and to the cards, so their messages show on this page.
    val toast = remember { ToastState() }
    // A shop is open: a shop login, or an admin inside a shop.
    val inShop = store.accountId != null
    // The four dialog flags are set from inside the account card and read below, outside
    // `DashPage`.
    val rateOpen = remember { mutableStateOf(false) }
    val confirmOut = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }

    DashPage(AppSection.Settings.title(), state = toast) {
        RCard { SettingsSectionContent(inShop, store) }
        RCard {
            SettingsTitle(Lang.t("بدّل الوضع الحين", "Switch mode now"))
            // The call returns a content lambda, which is then run with this card's receiver.
            SettingsPageSectionContent(store, inShop)(this)
        }
        if (inShop) RCard { DeviceModeSection(store, toast) }
        // The account's details change through update_me, which the owner or a head-office
        // manager may file.
        if (inShop && store.isManager && !store.adminInShop) {
            MyDetailsCard(store, toast)
            StoreDetailsCard(store)
        }
        // The password card has no shop condition, so it appears whether or not a shop is open.
        ChangePasswordCard(toast)
        RCard { SettingsPageAccountContent(inShop, store, nav, rateOpen, confirmOut, deleting, confirmDelete) }
    }

    // Dismissing the sheet only clears the flag; whatever the sheet submitted is not undone.
    if (rateOpen.value) RateTalvelorView { rateOpen.value = false }
    // Both confirmations are always composed and shown only while their flag is set.
    TalvelorConfirm(
        show = confirmOut.value, icon = "rectangle.portrait.and.arrow.right",
        title = Lang.t("تسجيل الخروج؟", "Sign out?"),
        message = Lang.t("بنطلب منك الإيميل وكلمة المرور المرة الجاية.", "You’ll need your email and password next time."),
        confirm = Lang.t("تسجيل الخروج", "Sign out"), cancellable = true,
        onDismiss = { confirmOut.value = false },
        action = { scope.launch { settingsPageSignOut(store); nav.popToRoot() } },
    )
    TalvelorConfirm(
        show = confirmDelete.value, icon = "trash.fill",
        title = Lang.t("حذف الحساب؟", "Delete the account?"),
        message = if (store.isManager) Lang.t("بنحذف حساب المحل وكل بياناته خلال ٧ أيام، وبنسجّل خروجك.",
            "We’ll delete the shop account and all its data within 7 days, and sign you out.")
        else Lang.t("بنحذف دخولك أنت فقط خلال ٧ أيام، وبنسجّل خروجك.", "We’ll delete only your login within 7 days, and sign you out."),
        confirm = Lang.t("احذف", "Delete"), cancellable = true, destructive = true,
        onDismiss = { confirmDelete.value = false },
        action = { scope.launch { deleteAccount(store, { nav.popToRoot() }, deleting) } },
    )
}

@Composable
private fun SettingsTitle(text: String) =
    Text(text, style = brand(TS.Subheadline, FontWeight.SemiBold), color = Brand.sub)

/** Name, email, mobile and how messages reach the shop, saved like the store details. */
@Composable
private fun MyDetailsCard(store: ShopStore, toast: ToastState) {
    val scope = rememberCoroutineScope()
    val a = store.mainAccount
    // These `remember` calls have no keys, so the fields keep the values read at first composition
    // even after a later account reload.
    val name = remember { mutableStateOf(a.name) }
    val email = remember { mutableStateOf(a.email) }
    val phone = remember { mutableStateOf(a.phone) }
    val notify = remember { mutableStateOf(a.notify) }
    val busy = remember { mutableStateOf(false) }
    RCard {
        SettingsTitle(Lang.t("بياناتي", "My details"))
        // Each field helper returns a composable lambda that is invoked at once with the trailing
        // `()`.
        RField(Lang.t("الاسم", "Name")) { MyDetailsNameField(name)() }
        RField(Lang.t("الإيميل", "Email")) { MyDetailsEmailField(email)() }
        RField(Lang.t("رقم الجوال", "Mobile number")) { MyDetailsPhoneField(phone)() }
        RField(Lang.t("كيف نرسل لك الرسائل؟", "How should we send you messages?")) { MyDetailsCardNotifyContent(notify)() }
        PrimaryButton(Lang.t("احفظ", "Save"), busy = busy.value) {
            scope.launch { myDetailsCardSave(store, toast, busy, name, email, phone, notify) }
        }
    }
}

internal suspend fun myDetailsCardSave(
    store: ShopStore, toast: ToastState, busy: MutableState<Boolean>, name: MutableState<String>,
    email: MutableState<String>, phone: MutableState<String>, notify: MutableState<String>,
) {
    // `busy` is set before the request and cleared on every non-cancelled path, so the button
    // shows progress across the request and the reload.
    busy.value = true
    try {
        // Name, email and phone are trimmed before sending; the notify choice is sent as it is.
        store.request("update_me", mapOf(
            "name" to name.value.trim(), "email" to email.value.trim(),
            "phone" to phone.value.trim(), "notify" to notify.value))
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled scope is not reported as a failed save; `busy`
        // is left as it was in that case.
        throw e
    } catch (_: Exception) {
        busy.value = false
        toast.show(Lang.t("ما قدرنا نحفظ، حاول مرة ثانية", "Couldn’t save, please try again"))
        // A failed request returns before the reload, so the account is not refreshed.
        return
    }
    // The toast appears only after the reload, while the button still shows busy.
    store.reloadAccount()
    busy.value = false
    settingsPageSaved(toast)
}

/** The shop's name, address and city (update_me). */
@Composable
private fun StoreDetailsCard(store: ShopStore) {
    val scope = rememberCoroutineScope()
    val a = store.mainAccount
    val shop = remember { mutableStateOf(a.shop) }
    val address = remember { mutableStateOf(a.address) }
    val city = remember { mutableStateOf(a.city) }
    val busy = remember { mutableStateOf(false) }
    // The note starts empty and appears in green once `storeDetailsCardSave` sets it.
    val note = remember { mutableStateOf("") }
    RCard {
        SettingsTitle(Lang.t("بيانات المحل", "Store details"))
        RField(Lang.t("اسم المحل", "Shop name")) { SubscribeShopField(shop)() }
        RField(Lang.t("العنوان", "Address")) {
            RText(address.value, { address.value = it }, Lang.t("الحي، الشارع", "District, street"))
        }
        RField(Lang.t("المدينة", "City")) { CityField(city.value) { city.value = it } }
        if (note.value.isNotEmpty()) Text(note.value, color = Brand.green, style = brand(TS.Subheadline, FontWeight.SemiBold))
        PrimaryButton(Lang.t("احفظ بيانات المحل", "Save store details"), busy = busy.value) {
            scope.launch { storeDetailsCardSave(store, busy, shop, address, city, note) }
        }
    }
}

/** Current, new and repeated password; the change signs in again with the new one. */
@Composable
private fun ChangePasswordCard(toast: ToastState) {
    val scope = rememberCoroutineScope()
    val old = remember { mutableStateOf("") }
    val new = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    RCard {
        SettingsTitle(Lang.t("تغيير كلمة المرور", "Change password"))
        RField(Lang.t("كلمة المرور الحالية", "Current password")) { ChangePasswordOldField(old)() }
        RField(Lang.t("كلمة المرور الجديدة", "New password")) { ChangePasswordNewField(new)() }
        RField(Lang.t("أكّد كلمة المرور الجديدة", "Confirm the new password")) { ChangePasswordConfirmField(confirm)() }
        // The mismatch warning waits until something is typed in the confirmation field.
        if (confirm.value.isNotEmpty() && confirm.value != new.value)
            Text(Lang.t("كلمتا المرور ما تتطابق", "The passwords don’t match"), color = Brand.red, style = brand(TS.Footnote))
        if (error.value.isNotEmpty()) Text(error.value, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
        PrimaryButton(
            Lang.t("غيّر كلمة المرور", "Change password"), busy = busy.value,
            enabled = old.value.isNotEmpty() && new.value.isNotEmpty() && new.value == confirm.value,
        ) {
            // Any earlier error is cleared before each attempt, so only the latest failure shows.
            error.value = ""
            scope.launch {
                // The success callback clears all three fields and shows the toast; the
                // confirmation field is not passed to `changePasswordSubmit`.
                changePasswordSubmit({
                    old.value = ""; new.value = ""; confirm.value = ""
                    toast.show(Lang.t("تم تغيير كلمة المرور ✓", "Password changed ✓"))
                }, busy, old, new, error)
            }
        }
    }
}

/** The app rating sheet: stars and a note; an earlier rating of mine is updated. */
@Composable
private fun RateTalvelorView(onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    // Zero means no star is chosen, which keeps the send button disabled.
    val stars = remember { mutableIntStateOf(0) }
    val note = remember { mutableStateOf("") }
    // `existing` stays null unless an earlier review is found, and it is passed on to the submit
    // call.
    val existing = remember { mutableStateOf<Int?>(null) }
    val error = remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // Without a user id the lookup is skipped and the sheet starts blank.
        val uid = ShopStore.myUserId ?: return@LaunchedEffect
        try {
            // The domain conditions are combined with AND: reviews created by this user whose
            // source is "app", at most one.
            Odoo.shared.searchRead("x_talvelor_review",
                listOf(listOf("create_uid", "=", uid), listOf("x_source", "=", "app")),
                listOf("x_rating", "x_name"), limit = 1).firstOrNull()?.let {
                // `id` is not in the field list because Odoo's `search_read` returns it anyway;
                // the found review fills the stars and the note.
                existing.value = Field.int(it["id"]); stars.intValue = Field.int(it["x_rating"]); note.value = Field.str(it["x_name"])
            }
        } catch (e: CancellationException) { throw e } catch (_: Exception) { }
    }
    RSheet(Lang.t("قيّم التطبيق", "Rate the app"), onDismiss) {
        Text(Lang.t("كيف تجربتك مع التطبيق؟", "How do you like the app?"), style = brand(TS.Headline))
        StarsRow(stars.intValue, 40.dp) { stars.intValue = it }
        RText(note.value, { note.value = it }, Lang.t("اكتب رأيك (اختياري)", "Tell us more (optional)"), singleLine = false, minLines = 3)
        if (error.value.isNotEmpty()) Text(error.value, color = Brand.red, style = brand(TS.Subheadline))
        PrimaryButton(Lang.t("أرسل التقييم", "Send rating"), busy = busy.value, enabled = stars.intValue > 0) {
            scope.launch { rateTalvelorViewSubmit(onDismiss, busy, stars, note, existing, error) }
        }
    }
}

/** What the app keeps about a shop and its customers, and why. */
@Composable
fun PrivacyPolicyPage() {
    // The page is fixed text with four headed parts and reads nothing from the store.
    RPage(Lang.t("سياسة الخصوصية", "Privacy policy")) {
        PrivacyPart(Lang.t("وش نحفظ", "What we keep"), Lang.t(
            "اسم المحل وبياناته، وإيميل وجوال صاحب الحساب وفريقه، ورقم كل طلب وحالته ووقته.",
            "The shop’s name and details, the email and mobile of the account holder and the team, and each order’s number, status and times."))
        PrivacyPart(Lang.t("عملاؤك", "Your customers"), Lang.t(
            "العميل يمسح رمز QR ويتابع طلبه من المتصفح. ما نطلب اسمه ولا رقمه.",
            "A customer scans the QR code and follows the order in the browser. We don’t ask for their name or number."))
        PrivacyPart(Lang.t("ليش", "Why"), Lang.t(
            "نستخدمها لتشغيل الخدمة، والفواتير، والدعم، وتنبيهات الطلبات فقط. ما نبيعها ولا نشاركها للإعلانات.",
            "Only to run the service, billing, support and order alerts. We don’t sell it or share it for advertising."))
        PrivacyPart(Lang.t("الحذف", "Deletion"), Lang.t(
            "تقدر تطلب حذف حسابك من الإعدادات، ونحذفه مع بياناته خلال ٧ أيام.",
            "You can ask for your account to be deleted in Settings; we delete it and its data within 7 days."))
    }
}

/**
 * As a `ColumnScope` extension, each call adds its heading and body straight into the surrounding
 * column.
 */
@Composable
private fun ColumnScope.PrivacyPart(title: String, body: String) {
    Text(title, style = brand(TS.Headline, FontWeight.Bold))
    Text(body, color = Brand.sub, style = brand(TS.Body))
}
