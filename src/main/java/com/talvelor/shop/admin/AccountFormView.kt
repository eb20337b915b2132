/*
 * Shows the admin form for creating or editing an account. Local state holds a draft RAccount that
 * the field composables edit, plus the picked location, the new shop's subscription status and its
 * payment parts. On save it checks the name, the shop name (shops only) and the email, then builds
 * a map of x_ fields. It adds shop-only, location and new-account fields to that map and writes it
 * through AdminStore.save to x_talvelor_account. On success the returned id goes to onSaved and
 * the form closes; on an exception the form stays open and shows the message.
 */
package com.talvelor.shop.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.startOfDay
import com.talvelor.shop.ui.PickedPlace
import com.talvelor.shop.ui.RField
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Adds or edits an account of [role] ("client", "sales" or "admin"). An [account] without an id
 * (or null) is a new one; a [proposal] fills a new shop from a field visit. [onSaved] gets the id.
 */
@Composable
fun AccountFormView(
    account: RAccount?,
    role: String,
    onDismiss: () -> Unit,
    proposal: RProposal? = null,
    onSaved: (Int) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // An account whose id is 0 counts as new, so it is created rather than written over.
    val isNew = account == null || account.id == 0
    // remember has no keys, so the draft is built once, and later changes to account or proposal
    // don't reset it. The account wins. Failing that, a proposal gives a draft in which its
    // contact becomes the owner name and its name the shop name. Otherwise the draft is an empty
    // account of role.
    val st = remember {
        mutableStateOf(account ?: proposal?.let {
            RAccount(name = it.contact, phone = it.phone, shop = it.name, city = it.city, pos = it.pos,
                lat = it.lat, lng = it.lng, address = it.address)
        } ?: RAccount(role = role))
    }
    // Seeded only when the draft has a location; otherwise null, so no location fields are sent
    // unless a place is picked.
    val where = remember { mutableStateOf(st.value.takeIf { it.hasLocation }?.let { PickedPlace(it.lat, it.lng, it.address) }) }
    // Read only when a new shop is saved; a new shop is a trial unless the pills change this.
    val status = remember { mutableStateOf("trial") }
    // Seeded from the draft's payParts and sent as x_pay_parts for shops only.
    val parts = remember { mutableIntStateOf(st.value.payParts) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    // Only role "client" gets the shop fields: location, shop name, city, POS, notifications,
    // payments and subscription.
    val shop = role == "client"
    val title = when {
        !isNew -> Lang.t("تعديل ", "Edit ") + st.value.title
        role == "sales" -> Lang.t("مندوب جديد", "New sales person")
        role == "admin" -> Lang.t("مدير جديد", "New admin")
        else -> Lang.t("محل جديد", "New shop")
    }

    AdminForm(title, onDismiss, null, busy.value, error.value, {
        val a = st.value
        // The checks run in order and stop at the first failure, so only one error shows at a
        // time. isBlank runs on the untrimmed text, so a name of only spaces fails.
        when {
            a.name.isBlank() -> error.value = Lang.t("اكتب الاسم", "Enter the name")
            shop && a.shop.isBlank() -> error.value = Lang.t("اكتب اسم المحل", "Enter the shop name")
            a.email.isBlank() -> error.value = Lang.t("اكتب الإيميل", "Enter the email")
            else -> scope.launch {
                busy.value = true
                error.value = ""
                try {
                    // Name, email and phone are trimmed, and lang and notes are sent as typed.
                    // x_role comes from the role parameter, not the draft, so a draft built from a
                    // proposal still saves with the right role.
                    val v = mutableMapOf<String, Any?>("x_name" to a.name.trim(), "x_email" to a.email.trim(),
                        "x_phone" to a.phone.trim(), "x_lang" to a.lang, "x_notes" to a.notes, "x_role" to role)
                    if (shop) v += mapOf("x_shop" to a.shop.trim(), "x_city" to a.city, "x_pos" to a.pos,
                        "x_notify" to a.notify, "x_pay_parts" to parts.intValue)
                    where.value?.takeIf { it.isSet }?.let { v += mapOf("x_lat" to it.lat, "x_lng" to it.lng, "x_address" to it.address) }
                    if (isNew) {
                        v["x_source"] = "admin"
                        // A new shop starts on the 7-day trial or active, as the pills say.
                        if (shop && status.value == "trial") v += mapOf("x_status" to "trial", "x_mode" to "trial",
                            "x_trial_used" to true, "x_trial_end" to Field.day(startOfDay(daysFromNow = 7)))
                        else v += if (shop) mapOf("x_status" to "active", "x_mode" to "paid") else mapOf("x_status" to "active")
                    }
                    // A null id creates a record. When isNew is false, account is non-null with a
                    // non-zero id, so the !! holds.
                    val id = AdminStore.save("x_talvelor_account", if (isNew) null else account!!.id, v)
                    onSaved(id)
                    onDismiss()
                } catch (e: CancellationException) { throw e } catch (e: Exception) {
                    // An exception without a message leaves the error text empty.
                    error.value = e.message ?: ""
                }
                busy.value = false
            }
        }
    }) {
        if (shop) RField(Lang.t("الموقع", "Location")) { AccountLocationField(where, st) }
        if (shop) RField(Lang.t("اسم المحل", "Shop name"), required = true) { AccountShopField(st) }
        RField(if (shop) Lang.t("اسم المالك", "Owner name") else Lang.t("الاسم", "Name"), required = true) { AccountNameField(st)() }
        RField(Lang.t("الإيميل", "Email"), required = true) { AccountEmailField(st)() }
        // Admin accounts get neither phone nor notes, so neither is edited for them here.
        if (role != "admin") RField(Lang.t("الجوال", "Phone")) { AccountPhoneField(st) }
        if (shop) {
            RField(Lang.t("المدينة", "City")) { AccountCityField(st) }
            RField(Lang.t("نظام نقاط البيع", "POS system")) { AccountPosField(st) }
            RField(Lang.t("التنبيهات", "Notifications")) { AccountNotifyField(st) }
            RField(Lang.t("الدفعات", "Payments")) { PartsChoices(parts) }
            // Shown only for new shops, which are the only case where status is read.
            if (isNew) RField(Lang.t("الاشتراك", "Subscription")) { AccountStatusPills(status)() }
        }
        RField(Lang.t("اللغة", "Language")) { AccountLanguagePills(st)() }
        if (role != "admin") RField(Lang.t("ملاحظات", "Notes")) { AccountNotesField(st)() }
    }
}
