/*
 * Builds the shop's team screen: a card for each member, a sheet for adding or editing a member,
 * and a dialog that confirms disabling one. TeamPage owns the editing and confirmDisable
 * MutableState holders and passes them to each MemberCard, whose Edit and Disable buttons only set
 * them. TeamPage then shows MemberForm or the confirm dialog while the holder is non-null and
 * clears it on dismiss. The enable, disable and password-link actions run as coroutines in the
 * page's scope, call ShopStore and report success or the exception message through one shared
 * ToastState. Each of them rethrows CancellationException so that cancellation is not shown as an
 * error.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talvelor.shop.admin.AdminText
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.TeamMember
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.DateText
import com.talvelor.shop.ui.Pill
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.ToastState

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import com.talvelor.shop.core.AppSection
import com.talvelor.shop.ui.BigChoices
import com.talvelor.shop.ui.CheckRow
import com.talvelor.shop.ui.Choice
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.RText
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.TalvelorConfirm
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws one member: an initial avatar, name with role and status pills, contact, branch, rights
 * and last sign-in, then action buttons. It never writes to the store for Edit or Disable; it only
 * sets editing or confirmDisable for TeamPage to act on.
 */
@Composable
private fun ColumnScope.MemberCard(
    m: TeamMember,
    isMe: Boolean,
    store: ShopStore,
    scope: CoroutineScope,
    editing: MutableState<TeamMember?>,
    toast: ToastState,
    confirmDisable: MutableState<TeamMember?>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Box(
            Modifier.size(44.dp).clip(CircleShape).background(Brand.tint),
            contentAlignment = Alignment.Center,
        ) {
            // Uses the first character of the name, uppercased; an empty name gives an empty
            // avatar.
            Text(
                m.name.take(1).uppercase(),
                color = Brand.amber,
                style = brand(TS.Headline, heavy),
            )
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(m.name, Modifier.weight(1f, false), style = brand(TS.Headline, heavy))
                // The owner of the main account gets an owner pill in place of the role pill. A
                // null userId never counts as the owner.
                if (m.userId != null && m.userId == ShopStore.mainAccount.ownerUid) {
                    Pill(Lang.t("صاحب الحساب", "Account owner"), AdminText.blue)
                } else {
                    // Any role other than "manager" is labelled Employee.
                    val roleLabel   = if (m.role == "manager")
                        Lang.t("مدير", "Manager") else Lang.t("موظف", "Employee")
                    val roleColor   = if (m.role == "manager") Brand.amber else Brand.sub
                    Pill(roleLabel, roleColor)
                }
                if (m.status == "disabled") Pill(Lang.t("موقوف", "Disabled"), Brand.red)
                if (isMe) Pill(Lang.t("أنت", "You"), Brand.green)
            }
            Ltr {
                Text(m.contact, color = Brand.sub, style = brand(TS.Caption))
            }
            // Branch
            if (store.branchList.size > 1 && m.accountId != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    SF("building.2", Brand.sub, 14.dp)
                    Text(
                        if (m.accountId == store.mainAccount.id)
                            Lang.t("كل الفروع", "All branches")
                        else store.branchList.firstOrNull { it.id == m.accountId }?.shop ?: "",
                        color = Brand.sub,
                        style = brand(TS.Caption, FontWeight.SemiBold),
                    )
                }
            }
            // Full access reads as everything. Otherwise Cashier always comes first, followed by
            // the titles of the held rights in permList order. For example, perms {"reports"}
            // gives "Can: Cashier, Reports". Ids in perms that are not in permList are not shown.
            val perms = if (m.fullAccess) Lang.t("كل شي", "everything")
                        else (listOf(Lang.t("الكاشير", "Cashier")) + permList().filter { m.perms.contains(it.id) }.map { it.title })
                            .joinToString(Lang.t("، ", ", "))
            Text(Lang.t("يقدر: ", "Can: ") + perms, color = Brand.sub, style = brand(TS.Caption))
            // The non-null assertion is reached only in the else branch, after the null check in
            // the same expression.
            Text(
                if (m.lastLogin == null) Lang.t("لم يسجل دخول بعد", "Not signed in yet")
                else Lang.t("آخر دخول ", "Last sign in ") + DateText.day(m.lastLogin!!),
                color = Brand.sub, style = brand(TS.Caption),
            )
        }
    }
    // The signed-in user's own card has no action row, so nobody can edit or disable themselves
    // here.
    if (!isMe) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TintButton(Lang.t("تعديل", "Edit"), "pencil", Brand.amber, Modifier.weight(1f)) {
                editing.value = m
            }
            // A password link is offered only to members who have a login and are not disabled.
            if (m.hasLogin && m.status != "disabled") {
                TintButton(Lang.t("رابط كلمة المرور", "Password link"), "key.fill", Brand.sub, Modifier.weight(1f)) {
                    scope.launch { sendPasswordLink(store, m, toast) }
                }
            }
            // Enabling runs at once. Disabling only sets confirmDisable, so the store is not
            // changed until the user confirms the dialog in TeamPage.
            if (m.status == "disabled") {
                TintButton(Lang.t("إعادة التفعيل", "Enable"), "checkmark.circle", Brand.green, Modifier.weight(1f)) {
                    scope.launch { enableMember(store, m, toast) }
                }
            } else {
                TintButton(Lang.t("إيقاف", "Disable"), "nosign", Brand.red, Modifier.weight(1f)) {
                    confirmDisable.value = m
                }
            }
        }
    }
}

/** The team page: every member of the shop (or of this branch), with add, edit, password link,
 *  disable and enable. */
@Composable
fun TeamPage() {
    // Every member-card, form and confirm action shares this store, coroutine scope and toast. The
    // scope is tied to the page's composition.
    val store = ShopStore
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    val editing = remember { mutableStateOf<TeamMember?>(null) }
    val confirmDisable = remember { mutableStateOf<TeamMember?>(null) }
    var adding by remember { mutableStateOf(false) }
    DashPage(AppSection.Team.title(), state = toast) {
        PageHeader(
            Lang.t("الفريق", "Team"),
            Lang.t("كل من يدخل لمحلك، ووش يقدر يسوي.", "Everyone who signs in to your shop, and what they can do."),
        )
        PrimaryButton(Lang.t("إضافة مستخدم", "Add user"), icon = "person.badge.plus") { adding = true }
        for (m in store.team) {
            RCard {
                // isMe needs a non-null userId equal to store.myUserId, so two null ids never
                // match.
                MemberCard(m, m.userId != null && m.userId == store.myUserId, store, scope, editing, toast, confirmDisable)
            }
        }
    }
    // The forms are drawn outside DashPage and exist only while their state is set. Each onDismiss
    // clears that state, which removes the sheet.
    if (adding) MemberForm(null, toast) { adding = false }
    editing.value?.let { m -> MemberForm(m, toast) { editing.value = null } }
    confirmDisable.value?.let { m ->
        TalvelorConfirm(
            show = true, icon = "nosign",
            title = Lang.t("إيقاف ${m.name}؟", "Disable ${m.name}?"),
            message = Lang.t("ما يقدر يدخل لين ترجع تفعّله.", "They can’t sign in until you enable them again."),
            confirm = Lang.t("إيقاف", "Disable"), cancellable = true,
            onDismiss = { confirmDisable.value = null }, destructive = true,
        ) {
            // The save runs in the page scope. On failure the toast shows the exception's message,
            // or empty text when it has none.
            scope.launch {
                try {
                    store.saveMember(m.id, mapOf("x_status" to "disabled"))
                    toast.show(Lang.t("أوقفنا ${m.name}", "${m.name} is disabled"))
                } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
            }
        }
    }
}

/** Add (member = null) or edit a member: name, email and invite language (new only), role,
 *  rights and branch. */
@Composable
private fun MemberForm(member: TeamMember?, toast: ToastState, onDismiss: () -> Unit) {
    // The fields are seeded from member once, through remember, and are then edited locally until
    // saveTeamMember is called.
    val store = ShopStore
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf(member?.name ?: "") }
    // Email always starts empty and is only editable for a new member.
    var email by remember { mutableStateOf("") }
    val role = remember { mutableStateOf(member?.role ?: "employee") }
    val perms = remember { mutableStateOf(member?.perms ?: emptySet()) }
    // This is 0 when adding, or when the member has no accountId.
    val place = remember { mutableIntStateOf(member?.accountId ?: 0) }
    // The default follows the app's current language and uses the same ids as the invite-language
    // choices below.
    val emailLang = remember { mutableStateOf(if (Lang.isArabic) "ar_001" else "en_US") }
    val err = remember { mutableStateOf("") }
    RSheet(if (member == null) Lang.t("مستخدم جديد", "New user") else Lang.t("تعديل المستخدم", "Edit user"), onDismiss) {
        Column(
            Modifier.fillMaxSize().padding(4.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            RField(Lang.t("الاسم", "Name"), required = true) {
                RText(name.value, { name.value = it }, Lang.t("اسم الموظف", "Their name"))
            }
            if (member == null) {
                RField(Lang.t("الإيميل", "Email"), Lang.t("نرسل له دعوة يختار فيها كلمة المرور.", "We send them an invite to choose a password."), required = true) {
                    RText(email, { email = it }, "name@example.com", keyboardType = KeyboardType.Email, ltr = true)
                }
                RField(Lang.t("لغة الدعوة", "Invite language")) {
                    BigChoices(listOf(Choice("ar_001", "العربية"), Choice("en_US", "English")), emailLang.value, 2) { emailLang.value = it }
                }
            }
            RField(Lang.t("الدور", "Role")) {
                BigChoices(listOf(
                    Choice("employee", Lang.t("موظف", "Employee"), "person.fill"),
                    Choice("manager", Lang.t("مدير", "Manager"), "person.badge.key.fill"),
                ), role.value, 2) { role.value = it }
            }
            RField(Lang.t("يقدر يفتح", "Can open"), Lang.t("الكاشير متاح للكل.", "Everyone can use the cashier.")) {
                // Only rights that the current user holds via store.can are listed. Rights in
                // perms that are not listed stay in the set untouched, because only toggled ids
                // are added or removed.
                permList().filter { store.can(it.id) }.forEach { p ->
                    CheckRow(p.id in perms.value, p.title) { on -> perms.value = if (on) perms.value + p.id else perms.value - p.id }
                }
            }
            if (store.branchList.size > 1) {
                RField(Lang.t("الفرع", "Branch")) {
                    // A branch with a blank shop name falls back to its name. Branches with no
                    // parentId get a different icon from those with one.
                    BigChoices(store.branchList.map { Choice(it.id, it.shop.ifEmpty { it.name }, if (it.parentId == null) "building.2.fill" else "storefront.fill") },
                        place.intValue, 2) { place.intValue = it }
                }
            }
            if (err.value.isNotEmpty()) Text(err.value, color = Brand.red, style = brand(TS.Subheadline, FontWeight.SemiBold))
            PrimaryButton(if (member == null) Lang.t("إضافة وإرسال الدعوة", "Add and send invite") else Lang.t("حفظ", "Save"), busy = busy.value) {
                // Passes the state holders themselves, not their values, together with the trimmed
                // email. The toast callback and onDismiss are passed along as well.
                scope.launch { saveTeamMember(store, member, email.trim(), { toast.show(it) }, onDismiss, busy, name, role, perms, place, emailLang, err) }
            }
        }
    }
}

/** The rights a member can be given, in TeamMember.permKeys order. */
internal fun permList(): List<Choice<String>> = TeamMember.permKeys.map { k ->
    Choice(k, when (k) {
        "branding" -> Lang.t("الهوية", "Branding")
        "team" -> Lang.t("الفريق", "Team")
        "reports" -> Lang.t("التقارير", "Reports")
        "billing" -> Lang.t("الاشتراك والفواتير", "Subscription and invoices")
        else -> Lang.t("الإعدادات", "Settings")
    })
}

/**
 * Reorders the arguments for SoftButton, which takes the modifier before the icon.
 */
@Composable
internal fun TintButton(text: String, icon: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) =
    SoftButton(text, modifier, icon, color, onClick = onClick)

/** Sends the member a set-password link and says so. */
internal suspend fun sendPasswordLink(store: ShopStore, m: TeamMember, toast: ToastState) {
    // The success toast appears only after store.sendPasswordLink returns without throwing.
    try {
        store.sendPasswordLink(m)
        toast.show(Lang.t("أرسلنا رابط كلمة المرور لـ ${m.name}", "Password link sent to ${m.name}"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
}

/** Lets a disabled member sign in again. */
internal suspend fun enableMember(store: ShopStore, m: TeamMember, toast: ToastState) {
    // Does the reverse of the disable in TeamPage, writing "active" to the same x_status field.
    try {
        store.saveMember(m.id, mapOf("x_status" to "active"))
        toast.show(Lang.t("رجّعنا تفعيل ${m.name}", "${m.name} is enabled again"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { toast.show(e.message ?: "") }
}
