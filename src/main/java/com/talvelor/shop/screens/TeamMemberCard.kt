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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
            // An empty name gives an empty initial rather than an error.
            Text(
                m.name.take(1).uppercase(),
                color = Brand.amber,
                style = brand(TS.Headline, heavy),
            )
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Unfilled weight lets a long name shrink so the pills stay visible.
                Text(m.name, Modifier.weight(1f, false), style = brand(TS.Headline, heavy))
                // The owner badge replaces the role pill. The null check keeps members without a
                // login from matching when ownerUid is also null.
                if (m.userId != null && m.userId == ShopStore.mainAccount.ownerUid) {
                    Pill(Lang.t("صاحب الحساب", "Account owner"), Color(0xFF007AFF))
                } else {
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
                    // The main account id means all branches. An id with no matching branch shows
                    // empty text.
                    Text(
                        if (m.accountId == store.mainAccount.id)
                            Lang.t("كل الفروع", "All branches")
                        else store.branchList.firstOrNull { it.id == m.accountId }?.shop ?: "",
                        color = Brand.sub,
                        style = brand(TS.Caption, FontWeight.SemiBold),
                    )
                }
            }
            // Full access shows one word. Otherwise Cashier always comes first, then titles in
            // permList order for ids found in m.perms, so unknown ids are dropped. Example: perms
            // containing two known ids gives "Cashier, X, Y".
            val perms = if (m.fullAccess) Lang.t("كل شي", "everything")
                        else (listOf(Lang.t("الكاشير", "Cashier")) + permList().filter { m.perms.contains(it.id) }.map { it.title })
                            .joinToString(Lang.t("، ", ", "))
            Text(Lang.t("يقدر: ", "Can: ") + perms, color = Brand.sub, style = brand(TS.Caption))
            // The non-null assertion relies on the null check in the branch above.
            Text(
                if (m.lastLogin == null) Lang.t("لم يسجل دخول بعد", "Not signed in yet")
                else Lang.t("آخر دخول ", "Last sign in ") + DateText.day(m.lastLogin!!),
                color = Brand.sub, style = brand(TS.Caption),
            )
        }
    }
    // The member's own card has no actions, so a user cannot edit, disable or re-link themselves.
    if (!isMe) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TintButton(Lang.t("تعديل", "Edit"), "pencil", Brand.amber, Modifier.weight(1f)) {
                editing.value = m
            }
            // A password link is offered only to active members who have a login.
            if (m.hasLogin && m.status != "disabled") {
                TintButton(Lang.t("رابط كلمة المرور", "Password link"), "key.fill", Brand.sub, Modifier.weight(1f)) {
                    scope.launch { sendPasswordLink(store, m, toast) }
                }
            }
            if (m.status == "disabled") {
                TintButton(Lang.t("إعادة التفعيل", "Enable"), "checkmark.circle", Brand.green, Modifier.weight(1f)) {
                    scope.launch { enableMember(store, m, toast) }
                }
            } else {
                // Disabling only records the member for a confirmation step. Enabling runs at
                // once.
                TintButton(Lang.t("إيقاف", "Disable"), "nosign", Brand.red, Modifier.weight(1f)) {
                    confirmDisable.value = m
                }
            }
        }
    }
}
