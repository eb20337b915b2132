/*
 * Admin screen for the sales team: it lists each rep from AdminStore.salesPeople with the
 * commission they are owed and how many proposals carry their id, and lets the admin share a
 * sign-up link, add, edit, archive or pay a rep, and mark single commissions paid or void.
 * loadExtra fills two remembered states, one with commissions and one with proposals, when the
 * page first composes, and again after payments. The owed and paid totals are recomputed from the
 * commission list on each recomposition. Three nullable RAccount states (salesEdit, commissionsOf,
 * payTarget) each open one overlay when set and close it when reset to null. Writes go through
 * AdminStore.save and report in the shared toast.
 */
package com.talvelor.shop.admin

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvelor.shop.core.Config
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.Brand
import com.talvelor.shop.ui.Money
import com.talvelor.shop.ui.SoftButton
import com.talvelor.shop.ui.RCard
import com.talvelor.shop.ui.RDot
import com.talvelor.shop.ui.SF
import com.talvelor.shop.ui.SectionTitle
import com.talvelor.shop.ui.RSheet
import com.talvelor.shop.core.TS
import com.talvelor.shop.core.brand
import com.talvelor.shop.ui.TalvelorConfirm
import com.talvelor.shop.ui.ToastState
import com.talvelor.shop.ui.pressable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Composable
fun SalesTeamPage() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val toast = remember { ToastState() }

    // The MutableState holders are kept beside their delegated reads so they can be handed to
    // loadExtra, voidCommission and PersonActions, which write into them directly.
    val comState = remember { mutableStateOf<List<RCommission>>(emptyList()) }
    val com by comState
    // Each pair is a proposal's rep id (null when untagged) and its status; this page uses only
    // the id, to count places per rep.
    val placesState = remember { mutableStateOf<List<Pair<Int?, String?>>>(emptyList()) }
    val places by placesState
    val showSettings = remember { mutableStateOf(false) }
    val salesEditState = remember { mutableStateOf<RAccount?>(null) }
    var salesEdit by salesEditState
    val commissionsOfState = remember { mutableStateOf<RAccount?>(null) }
    var commissionsOf by commissionsOfState
    val payTargetState = remember { mutableStateOf<RAccount?>(null) }
    var payTarget by payTargetState

    // These local wrappers bind the page's own state so call sites need no arguments; owed and
    // paid read com when they run, so totals follow the latest loaded list.
    suspend fun loadExtra() = loadExtra(comState, placesState)

    fun owed(r: RAccount? = null): Double = owed(com, r)

    fun paid(r: RAccount? = null): Double = paid(com, r)

    // Saves fields on a rep's account record in a new coroutine and shows msg on success or the
    // error text on failure. Cancellation is rethrown so the job stops instead of showing a toast.
    // It does not reload any list itself.
    fun set(r: RAccount, v: Map<String, Any>, msg: String): Job = scope.launch {
        try {
            AdminStore.save("x_talvelor_account", r.id, v)
            toast.show(msg)
        } catch (e: CancellationException) { throw e
        } catch (e: Exception) { toast.show(e.message ?: "") }
    }

    // The Unit key runs the load once when the page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadExtra() }

    AdminScroll(AdminSection.Sales.title(), toast) {
        // Share the sign-up link
        RCard { Button(onClick = {
            val base = Config.siteURL
            val link = if (base.contains("?")) "$base&sales=1" else "$base?sales=1"
            ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                // The link just above adds sales=1 with & when the site URL already holds a ?, and
                // with ? otherwise: a base ending in ?ref=a becomes ?ref=a&sales=1, and a base
                // with no query gets ?sales=1. The chooser lets the admin pick any app that takes
                // plain text.
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, Lang.t("رابط تسجيل المتاجر في تمرة", "Tamra shop sign-up link"))
                putExtra(Intent.EXTRA_TEXT,
                    Lang.t("سجّل متجرك في منصة تمرة 👇\n$link", "Register your shop on the Tamra platform 👇\n$link"))
            }, null))
        }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(Brand.amber)) {
            SF("square.and.arrow.up.fill", Color.Black, 14.dp); Spacer(Modifier.width(6.dp))
            Text(Lang.t("شارك رابط التسجيل", "Share sign-up link"),
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold), color = Color.Black)
        } }

        // Add a new rep
        FlowButtons { SalesTeamAddButton(showSettings) }

        // The team — tap to edit details, tap the owed amount for commissions, or pay
        // أرشفة مندوب (لا يُحذف)
        var toArchive by remember { mutableStateOf<RAccount?>(null) }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { SectionTitle(Lang.t("الفريق", "Team"))
            // The note shows only when there are no reps; the forEach below then draws nothing.
            if (AdminStore.salesPeople.isEmpty()) EmptyNote(
                Lang.t("أضف مندوب مبيعات لتتبع عموله من كل متجر يشتركه.", "Add a sales rep to track their commission from every shop they sign up.")
            )
            AdminStore.salesPeople.forEach { s ->
                val owed = owed(s)
                // Counts every proposal tagged with this rep, whatever its status.
                val prospects = places.count { it.first == s.id }
                // Tapping the card opens the edit form. The owed column and the Archive text have
                // their own pressables that set commissionsOf and toArchive instead.
                RCard(Modifier.pressable { salesEdit = s }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(s.name, style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold), maxLines = 1)
                            Row {
                                if (s.phone.isNotEmpty()) {
                                    // ltr wraps the number in isolate marks so its digits keep
                                    // their order inside Arabic text.
                                    Text(s.phone.ltr, style = brand(TS.Caption), color = Brand.sub); Spacer(Modifier.width(8.dp))
                                }
                                Text("$prospects ${Lang.t("مكان", "places")}", style = brand(TS.Caption), color = Brand.sub)
                            }
                        }
                        Column(Modifier.pressable { commissionsOf = s }, horizontalAlignment = Alignment.End) {
                            Text(Money.sar(owed), style = brand(TS.Headline))
                            Text(Lang.t("مستحق", "owed"), style = brand(TS.Caption), color = Brand.sub)
                        }
                        RDot()
                        SoftButton(Lang.t("دفع", "Pay"), icon = "banknote.fill", tint = Brand.green) { payTarget = s }
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(Modifier.fillMaxWidth(), Arrangement.Start) {
                        Text(Lang.t("أرشفة", "Archive"),
                            style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
                            color = Brand.red,
                            modifier = Modifier.pressable { toArchive = s }.padding(2.dp))
                    }
                    // PersonActions gets the state holders rather than values, so its buttons open
                    // the same overlays this page draws below. It also gets the owed figure
                    // computed for this composition.
                    FlowButtons { PersonActions(s, scope, toast, payTargetState, salesEditState, commissionsOfState, owed) }
                }
            }
        }
        // Confirming sets x_archived on the rep's account through set. The team list here is not
        // reloaded by this action.
        toArchive?.let { s ->
            TalvelorConfirm(true, "archivebox.fill",
                Lang.t("أرشفة «${s.name}»", "Archive «${s.name}»"),
                Lang.t("ستختفي من فاتورة المتجر وشريط المندوبين لكن تبقى عملياته في Odoo وX-Ray.",
                    "He'll disappear from shop invoices and the reps strip but his operations stay in Odoo/X-Ray."),
                Lang.t("أرشف", "Archive"), destructive = true,
                onDismiss = { toArchive = null },
                action = { set(s, mapOf("x_archived" to true), Lang.t("تمت الأرشفة", "Archived")) })
        }

        // Collected
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { SectionTitle(Lang.t("تم دفعه", "Collected"))
            RCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SF("checkmark.circle.fill", Brand.green, 18.dp); Spacer(Modifier.width(8.dp))
                    Text(Lang.t("إجمالي العمولات المدفوعة", "Total commissions paid"), style = brand(TS.Body), color = Brand.sub)
                    // paid() with no rep sums paid commissions across all reps: rows of 150 and
                    // 200 paid and 90 owed give 350.
                    Spacer(Modifier.weight(1f)); Text(Money.sar(paid()), style = brand(TS.Headline))
                }
            }
        }
    }

    // Closing the add form also reloads AdminStore so a newly added rep can appear in the team
    // list.
    if (showSettings.value) AccountFormView(null, "sales", { showSettings.value = false; scope.launch { AdminStore.load() } })

    // Closing the edit form only clears salesEdit; no reload is started here.
    salesEdit?.let { u -> AccountFormView(u, "sales", { salesEdit = null }) }

    commissionsOf?.let { r ->
        RSheet(Lang.t("عمولات ", "Commission: ") + r.name, { commissionsOf = null }) {
            // The sheet's page scrolls already.
            Column(Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Only rows whose salesId matches this rep are shown. Status "owed" gets Paid and
                // Void buttons; any other status gets a label.
                val list = com.filter { it.salesId == r.id }
                if (list.isEmpty()) EmptyNote(
                    Lang.t("ما فيه عمولات بعد. تنضاف تلقائياً لما يدفع المحل أول فاتورة اشتراك.",
                        "No commission yet. Added automatically when a shop pays its first subscription invoice.")
                )
                for (c in list) {
                    RCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(Money.sar(c.amount), style = brand(TS.Headline))
                            Spacer(Modifier.weight(1f))
                            if (c.status == "owed") {
                                SoftButton(Lang.t("دفعت", "Paid"), icon = "banknote.fill", tint = Brand.green) {
                                    scope.launch {
                                        try {
                                            // The status and paid date change here, and a failed save
                                            // leaves the row as owed without any message.
                                            AdminStore.save("x_jaras_commission", c.id,
                                                mapOf("x_status" to "paid", "x_paid_date" to Field.day(java.util.Date())))
                                            // The reload runs only after the save succeeds, so the
                                            // row changes to its paid label once the list is
                                            // refreshed.
                                            loadExtra()
                                        } catch (e: CancellationException) { throw e } catch (_: Exception) {}
                                    }
                                }
                                SoftButton(Lang.t("إلغاء", "Void"), icon = "xmark", tint = Brand.red) {
                                    // Both state holders are passed so voidCommission can write
                                    // into them.
                                    scope.launch { voidCommission(c, comState, placesState) }
                                }
                            } else {
                                // "void" takes its label from AdminText; every status other than
                                // "owed" or "void" is shown as Paid.
                                Text(if (c.status == "void") AdminText.invoice("void") else Lang.t("مدفوعة", "Paid"),
                                    style = brand(TS.Caption), color = Brand.sub)
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirming marks every owed commission of this rep as paid, one save per row. The amount in
    // the question is owed(who) as of this composition.
    payTarget?.let { who ->
        TalvelorConfirm(true, "banknote.fill", Lang.t("تأكيد الدفع", "Confirm payment"),
            Lang.t("تأكيد إنك دفعت ${Money.sar(owed(who))} لـ ${who.name}؟", "Confirm you paid ${who.name} ${Money.sar(owed(who))}?"),
            Lang.t("دفعت", "Paid"),
            onDismiss = { payTarget = null },
            action = {
                scope.launch {
                    try {
                        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale
                        // is.
                        val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
                        // The filter reads com when the coroutine starts. If one save throws,
                        // earlier rows stay saved, later rows are skipped, no reload runs, and the
                        // toast shows the error text.
                        for (c in com.filter { it.status == "owed" && it.salesId == who.id }) {
                            AdminStore.save("x_jaras_commission", c.id,
                                mapOf("x_status" to "paid", "x_paid_date" to today))
                        }
                        // The reload drops the paid rows out of owed(), so the rep's owed figure
                        // falls to zero once the new list arrives.
                        loadExtra()
                        toast.show(Lang.t("تم تسجيل الدفع", "Payment recorded"))
                    } catch (e: CancellationException) { throw e
                    } catch (e: Exception) { toast.show(e.message ?: "") }
                }
            })
    }
}

// Sum of commissions with the given status, optionally for one rep only
internal fun owed(com: List<RCommission>, r: RAccount? = null): Double =
    com.filter { it.status == "owed" && (r == null || it.salesId == r.id) }.sumOf { it.amount }

/**
 * Same filter as owed but with status "paid"; passing null counts every rep.
 */
internal fun paid(com: List<RCommission>, r: RAccount? = null): Double =
    com.filter { it.status == "paid" && (r == null || it.salesId == r.id) }.sumOf { it.amount }

/** The commissions of every rep, and each visit's rep and status. The two reads are caught
 *  separately, so a failed proposal read still leaves freshly loaded commissions, and any failure
 *  keeps the previous list instead of clearing it. */
internal suspend fun loadExtra(com: MutableState<List<RCommission>>, places: MutableState<List<Pair<Int?, String?>>>) {
    try {
        // Empty domain reads every commission, newest x_date first and higher id first within a
        // day.
        val rows = Odoo.shared.searchRead("x_jaras_commission", emptyList(),
            RCommission.fields, order = "x_date desc, id desc")
        // Replaces the list wholesale; nothing from the old list is merged in.
        com.value = rows.map(::RCommission)
    } catch (e: CancellationException) { throw e } catch (_: Exception) {}
    // Prospects = proposals tagged with a sales rep
    try {
        // Reads every proposal but only its rep link and status fields.
        val rows = Odoo.shared.searchRead("x_talvelor_proposal", emptyList(), listOf("x_sales_id", "x_status"))
        // Field.m2oId and Field.str convert the raw field values into the nullable pair stored in
        // places.
        places.value = rows.map { Field.m2oId(it["x_sales_id"]) to Field.str(it["x_status"]) }
    } catch (e: CancellationException) { throw e } catch (_: Exception) {}
}

/** Keeps a phone number left to right inside Arabic text. */
private val String.ltr: String get() = "\u2066$this\u2069"
