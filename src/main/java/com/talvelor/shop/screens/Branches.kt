/*
 * Renders the branch management screen, a branch form sheet and a compact switcher for the active
 * branch, all reading shared state from ShopStore. BranchesPage shows the main account followed by
 * the accounts whose parentId equals the main account's id, each with Edit and Open buttons. The
 * page's local flags open BranchForm either empty or with the chosen account. BranchForm checks
 * the name itself and then hands its field states to saveBranch, so results and errors come back
 * through those same states. Switching branches goes through store.switchBranch inside a
 * coroutine: from the page's remembered scope, or from store.scope in the switcher.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.TalvelorPricing
import com.talvelor.shop.core.ShopAccount
import com.talvelor.shop.core.ShopStore
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.core.heavy
import com.talvelor.shop.ui.AutoSizeText
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.PageHeader
import com.talvelor.shop.ui.PrimaryButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RField
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import com.talvelor.shop.ui.rr
import kotlinx.coroutines.launch

/// زر بطاقة بأيقونة ونص، يتلوّن بالكهرماني عند التحديد.
@Composable
fun CardButton(
    text: String,
    icon: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first, so a weight passed in (as BranchesPage does) sizes the
    // outer slot before the 50dp minimum height applies. When selected, both the fill and the
    // border turn amber, so the border blends into the background.
    Row(
        modifier
            .heightIn(min = 50.dp)
            .pressable(
                scale = 0.97f,
                onClick = onClick,
            )
            .clip(rr(14.dp))
            .background(if (selected) Brand.amber else Brand.page)
            .border(
                width = 1.dp,
                color = if (selected) Brand.amber else Brand.line,
                shape = rr(14.dp),
            )
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One colour drives both the icon and the label so they always match the selected state:
        // amberInk on the amber fill, ink on the page colour.
        val color = if (selected) Brand.amberInk else Brand.ink
        SF(icon, color, 18.dp)
        Spacer(Modifier.width(6.dp))
        AutoSizeText(text, TS.Subheadline.brand(heavy), color, 0.8f)
    }
}

/**
 * Rebuilt on every recomposition from ShopStore, so the list, the team counts and the
 * current-branch marker follow the store without any local copies.
 */
@Composable
fun BranchesPage() {
    val store = ShopStore
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }
    val main = store.mainAccount
    // Only direct children of the main account are kept; an account whose parentId points anywhere
    // else is left out of this page.
    val kids = store.branchList.filter { it.parentId == main.id }
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<ShopAccount?>(null) }
    // Seeded from the main account once by remember. A later change to main.brandShared does not
    // reset this state while the page stays composed.
    val shared = remember { mutableStateOf(main.brandShared) }
    val branchEdit = remember { mutableStateOf(main.branchBrandEdit) }
    // A busy flag shared with the policy card, separate from the form's own busy state.
    val busy = remember { mutableStateOf(false) }
    val title = Lang.t("الفروع", "Branches")

    DashPage(title = title, state = toast, maxWidth = 820) {
        PageHeader(
            Lang.t("الفروع", "Branches"),
            if (kids.isEmpty())
                Lang.t(
                    "عندك أكثر من فرع؟ أضفها هنا وكل فرع يصير له كاشير وطلبات وفريق.",
                    "More than one location? Add them here and each gets its own cashier, orders and team.",
                )
            else
                Lang.t(
                    "كل فرع له كاشير وطلبات وفريق، وكلها تحت حساب واحد.",
                    "Each branch has its own cashier, orders and team, all under one account.",
                ),
        )
        // Setting adding is all this does; the BranchForm at the bottom of the page appears on the
        // next composition.
        PrimaryButton(
            label = Lang.t("إضافة فرع", "Add branch"),
            icon = "plus",
        ) { adding = true }

        /// المحل الرئيسي أولاً ثم فروعه، ولكل منها عدد أعضاء فريقه.
        for (account in listOf(main) + kids) {
            // The main account is recognised by a null parentId, which is also what picks its
            // building icon below.
            val isMain = account.parentId == null
            // Compares against the active account in the store; this marks the Open button as
            // selected and stops a redundant switch.
            val isCurrent = store.account.id == account.id
            // Counts store.team entries whose accountId matches, so an account with no members
            // shows "Team: 0".
            val teamCount = store.team.count { it.accountId == account.id }
            RCard {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SF(if (isMain) "building.2.fill" else "storefront.fill", Brand.amberInk, 22.dp)
                    Column(Modifier.weight(1f)) {
                        // Falls back to account.name when the shop name is an empty string.
                        Text(account.shop.ifEmpty { account.name }, style = TS.Headline.brand(heavy))
                        Text(
                            Lang.t("الفريق: $teamCount", "Team: $teamCount"),
                            color = Brand.sub,
                            style = TS.Subheadline.brand(),
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Edit is never drawn as selected. Assigning editing opens BranchForm
                    // prefilled with this account.
                    CardButton(Lang.t("تعديل", "Edit"), "pencil", false, Modifier.weight(1f)) {
                        editing = account
                    }
                    CardButton(Lang.t("فتح", "Open"), "arrow.right.circle", isCurrent, Modifier.weight(1f)) {
                        // Tapping Open on the branch that is already current does nothing.
                        // Otherwise the switch runs in the page's remembered scope, which Compose
                        // cancels if the page leaves composition.
                        if (!isCurrent) {
                            scope.launch {
                                store.switchBranch(account.id)
                            }
                        }
                    }
                }
            }
        }

        // The brand policy card appears only when at least one child branch exists.
        if (kids.isNotEmpty()) {
            // The brand policy card saves its choices through branch_settings.
            RCard { BranchesCardContent(scope, store, shared, branchEdit, busy, toast).Content(this) }
        }
    }
    if (adding) {
        // Adding and editing are separate flags, so each form opens and closes on its own. In both
        // cases the message passed to done is shown as a toast.
        BranchForm(account = null, onDismiss = { adding = false }, done = { toast.show(it) })
    }
    editing?.let { account ->
        BranchForm(account = account, onDismiss = { editing = null }, done = { toast.show(it) })
    }
}

/// نموذج إضافة فرع جديد (account = null) أو تعديل فرع موجود.
@Composable
fun BranchForm(account: ShopAccount?, onDismiss: () -> Unit, done: (String) -> Unit) {
    val store = ShopStore
    val scope = rememberCoroutineScope()
    // For an edit the fields start from the account's saved values. For a new branch the name and
    // address start empty and the city defaults to the main account's city.
    var name by remember { mutableStateOf(account?.shop ?: "") }
    // The MutableState holders themselves are kept, not just delegated values, because saveBranch
    // receives the holders and can read or write them after it suspends.
    val cityState = remember { mutableStateOf(account?.city ?: store.mainAccount.city) }
    var city by cityState
    val addressState = remember { mutableStateOf(account?.address ?: "") }
    var address by addressState
    val busyState = remember { mutableStateOf(false) }
    // Read-only here; this composable never sets busy and only passes busyState on to saveBranch.
    val busy by busyState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    // isNew selects the sheet title, the price note, the button label and the null account handed
    // to saveBranch.
    val isNew = account == null

    val sheetTitle = if (isNew) {
        Lang.t("فرع جديد", "New branch")
    } else {
        Lang.t("تعديل الفرع", "Edit branch")
    }
    RSheet(sheetTitle, onDismiss) {
        // RSheet's page scrolls already; a second scroll inside it would be measured unbounded.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            RField(label = Lang.t("اسم الفرع", "Branch name"), required = true) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), singleLine = true)
            }
            RField(label = Lang.t("المدينة", "City")) {
                OutlinedTextField(city, { city = it }, Modifier.fillMaxWidth(), singleLine = true)
            }
            RField(label = Lang.t("العنوان", "Address")) {
                OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), singleLine = true)
            }
            if (isNew) {
                /// سعر الفرع حسب دورة فوترة الحساب الرئيسي.
                val yearly = store.mainAccount.billing == "yearly"
                Text(
                    Lang.t(
                        "سعر الفرع ${Money.sar(TalvelorPricing.unit("multi", yearly), true)} شهرياً، وينضاف لفاتورتك تلقائياً.",
                        "Each branch is ${Money.sar(TalvelorPricing.unit("multi", yearly), false)} a month, added to your invoice automatically.",
                    ),
                    color = Brand.sub,
                    style = TS.Subheadline.brand(),
                )
            }
            // Hidden while empty; each tap on the button clears it before validating again.
            if (error.isNotEmpty()) {
                Text(error, color = Brand.red, style = TS.Subheadline.brand(FontWeight.SemiBold))
            }
            // Names are trimmed first and need at least two characters: " A " becomes "A" (length
            // 1) and shows the error without a request, while "Al" passes. The trimmed value, not
            // the raw field, is what gets saved.
            PrimaryButton(
                label = if (isNew) Lang.t("إضافة الفرع", "Add branch") else Lang.t("حفظ", "Save"),
                busy = busy,
                onClick = {
                    error = ""
                    val v = name.trim()
                    if (v.length < 2) {
                        error = Lang.t("اكتب اسم الفرع", "Enter the branch name")
                    } else {
                        // Launched in the form's own remembered scope, so Compose cancels the save
                        // if the sheet leaves composition before it finishes.
                        scope.launch {
                            // saveBranch sends the request, then calls done with its message and
                            // dismisses the sheet; on an error the sheet stays open with the message.
                            saveBranch(account, store, v, done, onDismiss, busyState, cityState, addressState, errorState)
                        }
                    }
                })
        }
    }
}

/// مبدّل الفرع النشط؛ لا يظهر إلا إذا كان للمحل أكثر من فرع.
@Composable
fun BranchSwitcher(dark: Boolean = false) {
    // The main account, marked by a null parentId, gets a "(main)" suffix; branches show their
    // name alone, falling back to account.name.
    fun title(account: ShopAccount): String {
        val name = account.shop.ifEmpty { account.name }
        val suffix = if (account.parentId == null)
            Lang.t(" (الرئيسي)", " (main)")
        else
            ""
        return name + suffix
    }

    val store = ShopStore
    // With one entry or none in branchList, nothing is emitted at all.
    if (store.branchList.size <= 1) { }
    else {
        // Remembered inside the else branch, so if the branch count drops to one this state is
        // forgotten and the sheet starts closed next time.
        var open by remember { mutableStateOf(false) }
        // The dark variant swaps the card colours for translucent white (12% fill, 20% border) so
        // it can sit on a dark background.
        Row(
            modifier = Modifier
                .pressable(
                    scale = 0.97f,
                    onClick = { open = true },
                )
                .clip(rr(14.dp))
                .background(if (dark) Color.White.copy(alpha = 0.12f) else Brand.card)
                .border(
                    width = 1.dp,
                    color = if (dark) Color.White.copy(alpha = 0.20f) else Brand.line,
                    shape = rr(14.dp),
                )
                .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val ink = if (dark) Color.White else Brand.ink
            SF("building.2.fill", ink, 17.dp)
            // A non-filling weight lets a long name shrink and stay on one line while the "Change"
            // pill keeps its space.
            Text(
                title(store.account),
                color = ink,
                style = TS.Subheadline.brand(heavy),
                maxLines = 1,
                modifier = Modifier.weight(1f, fill = false),
            )
            Text(
                Lang.t("تغيير", "Change"),
                color = Brand.amberInk,
                style = TS.Caption.brand(heavy),
                modifier = Modifier
                    .clip(rr(20.dp))
                    .background(Brand.amber)
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            )
        }
        if (open) {
            RSheet(Lang.t("اختر الفرع", "Choose a branch"), { open = false }) {
                // RSheet's page scrolls already; a second scroll inside it would be measured unbounded.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    for (account in store.branchList) {
                        // Selection follows the store's active account, not any local choice, so
                        // the checkmark moves only after switchBranch updates the store.
                        val selected = account.id == store.account.id
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 80.dp)
                                .pressable(
                                    scale = 0.98f,
                                    onClick = {
                                        open = false
                                        if (!selected) {
                                            store.scope.launch {
                                                store.switchBranch(account.id)
                                            }
                                        }
                                    },
                                )
                                .clip(rr(18.dp))
                                .background(if (selected) Brand.tint else Brand.card)
                                .border(
                                    width = if (selected) 2.dp else 1.dp,
                                    color = if (selected) Brand.amber else Brand.line,
                                    shape = rr(18.dp),
                                )
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(rr(14.dp))
                                    .background(Brand.amber),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Same icon rule as the page: building for the main account,
                                // storefront for branches.
                                SF(
                                    if (account.parentId == null) "building.2.fill" else "storefront.fill",
                                    Brand.amberInk,
                                    22.dp,
                                )
                            }
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(3.dp),
                            ) {
                                Text(
                                    account.shop.ifEmpty { account.name },
                                    style = TS.Headline.brand(heavy),
                                )
                                // The main account is labelled as the main shop. A branch shows
                                // its city, or a generic branch label when the city is empty.
                                Text(
                                    if (account.parentId == null)
                                        Lang.t("المحل الرئيسي", "Main shop")
                                    else
                                        account.city.ifEmpty { Lang.t("فرع", "Branch") },
                                    color = Brand.sub,
                                    style = TS.Subheadline.brand(),
                                )
                            }
                            // The selected row ends in a larger green checkmark (26dp); the others
                            // end in a smaller grey chevron (18dp).
                            SF(
                                if (selected) "checkmark.circle.fill" else "chevron.forward",
                                if (selected) Brand.green else Brand.sub,
                                if (selected) 26.dp else 18.dp,
                            )
                        }
                    }
                }
            }
        }
    }
}
