/*
 * Holds a sales rep's screen state as Compose observable properties and fills it from Odoo. load()
 * first resolves the logged-in user to a sales account, then reads shops, commissions and
 * proposals in turn, then prices, the team list and the sample profile, whose errors are
 * swallowed. Writes such as setStatus, savePlace and placeRequest go to the server and then call
 * load() again, so every list is refreshed from the server. Code requests use a create-then-read
 * round trip on a request model whose x_result field carries the server's answer.
 */
package com.talvelor.shop.screens

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.core.ShopProfile
import com.talvelor.shop.core.bitmapOf
import java.net.URLEncoder
import java.util.Date
import java.util.concurrent.CancellationException

class SalesStore {
    /**
     * Zero means the rep's account has not been resolved yet, and mine() treats zero as owning
     * nothing.
     */
    var meId by mutableIntStateOf(0)
    var name by mutableStateOf("")
    var code by mutableStateOf("")
    var shops by mutableStateOf<List<SalesShop>>(emptyList())
    var commissions by mutableStateOf<List<SalesCommission>>(emptyList())
    var places by mutableStateOf<List<SalesPlace>>(emptyList())
    var price by mutableStateOf<Map<String, Any?>>(emptyMap())
    var offers by mutableStateOf<List<Map<String, Any?>>>(emptyList())
    var team by mutableStateOf<List<String>>(emptyList())
    var demoProfile by mutableStateOf<ShopProfile?>(null)
    var demoLogo by mutableStateOf<Bitmap?>(null)
    var demoPromo by mutableStateOf<Bitmap?>(null)
    var loading by mutableStateOf(true)
    var error by mutableStateOf("")

    /**
     * Recomputed on every read. With no matching commissions the sum is 0.0.
     */
    val owed: Double get() = commissions.filter { it.status == "owed" }.sumOf { it.amount }
    val paid: Double get() = commissions.filter { it.status == "paid" }.sumOf { it.amount }

    /// المعاينة مشتركة بين كل السيلز — هل هي لي؟
    fun mine(p: SalesPlace) = meId != 0 && p.salesId == meId

    /**
     * A stored zero counts as unset. For example, if price["x_tablet"] is 0, priceOf("x_tablet",
     * 5.0) gives 5.0; before prices load, price is empty and def is always returned.
     */
    fun priceOf(k: String, def: Double): Double =
        if (Field.double_(price[k]) != 0.0) Field.double_(price[k]) else def

    suspend fun load() {
        loading = true
        try {
            // Without a user id the load stops quietly. The finally block still clears loading,
            // and error keeps its old value.
            val uid = Odoo.shared.currentUID() ?: return
            val rows = Odoo.shared.searchRead(
                "x_talvelor_account", listOf(listOf("x_role", "=", "sales"), listOf("x_user_id", "=", uid)),
                listOf("x_name", "x_sales_code"), limit = 1)
            val me = rows.firstOrNull()
            if (me == null) {
                // Stops before any list is read, so shops, commissions and places keep their
                // previous contents.
                error = "notsales"
                return
            }
            meId = Field.int_(me["id"])
            name = Field.str(me["x_name"])
            code = Field.str(me["x_sales_code"])

            // Only top-level accounts (x_parent_id false) assigned to this rep, newest first.
            val sh = Odoo.shared.searchRead(
                "x_talvelor_account",
                listOf(listOf("x_sales_id", "=", meId), listOf("x_parent_id", "=", false)),
                listOf("x_name", "x_shop", "x_status", "x_billing", "x_city"),
                order = "create_date desc")
            shops = sh.map {
                SalesShop(it)
            }

            // No domain is sent, so this list holds whatever commission rows the server returns
            // for this user.
            val cm = Odoo.shared.searchRead(
                "x_jaras_commission", emptyList(),
                listOf("x_name", "x_shop_id", "x_kind", "x_base", "x_amount", "x_status", "x_date"),
                order = "x_date desc, id desc")
            commissions = cm.map {
                SalesCommission(it)
            }

            // Sorted by follow-up date first, then by visit date and id, both newest first.
            val pp = Odoo.shared.searchRead(
                "x_talvelor_proposal", emptyList(),
                SalesPlace.fields, order = "x_follow_date, x_date desc, id desc")
            places = pp.map {
                SalesPlace(it)
            }
            // Cleared only after all three main reads succeed.
            error = ""

            /// بعد النجاح فقط: السعر وعروضه (أخطاؤها لا توقف التحميل)
            loadPrices()
            /// قائمة الفريق — لمرة واحدة
            if (team.isEmpty()) {
                // A failure leaves team empty, so the next load tries again.
                try {
                    team = Odoo.shared.searchRead(
                        "x_talvelor_account",
                        listOf(listOf("x_role", "in", listOf("sales", "admin")),
                            listOf("x_status", "!=", "disabled")),
                        listOf("x_name"), order = "x_name")
                        .map { Field.str(it["x_name"]) }.filter { it.isNotEmpty() }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                }
            }
            /// برنامج العرض (عيّنة)
            loadDemo()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not turned into an error message.
            throw e
        } catch (e: Exception) {
            error = e.message ?: "error"
        } finally {
            // Runs on every exit, including the early returns above.
            loading = false
        }
    }

    /// السعر والعروض الفعّالة — الأخطاء هنا تُتجاهل
    private suspend fun loadPrices() {
        try {
            val pr = Odoo.shared.searchRead(
                "x_talvelor_pricing", emptyList(),
                listOf("x_single_m", "x_single_y", "x_multi_m", "x_multi_y", "x_tablet", "x_trial_days"), limit = 1)
            // price is replaced only when a pricing row exists, while offers is always overwritten
            // by the read.
            pr.firstOrNull()?.let { price = it }
            offers = Odoo.shared.searchRead(
                "x_talvelor_offer", listOf(listOf("x_active", "=", true)),
                listOf("x_name", "x_desc", "x_code", "x_disc_pct", "x_disc_amount", "x_plan", "x_billing", "x_new_price"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    /// حساب العرض ثابت (عيّنة)
    suspend fun loadDemo() {
        // loadDemo can run on its own, so it fetches prices when they are missing.
        if (price.isEmpty()) loadPrices()
        // The sample is fetched once; later calls return before touching loading.
        if (demoProfile != null) return
        try {
            val p = Odoo.shared.searchRead(
                "x_talvelor_profile", listOf(listOf("x_account_id", "=", DEMO_ACCOUNT)),
                ShopProfile.fields, limit = 1).firstOrNull() ?: return
            demoProfile = ShopProfile(p)
            demoLogo = bitmapOf(Field.base64(p["x_logo"]))
            demoPromo = bitmapOf(Field.base64(p["x_promo_image"]))
            /// حفظ الشعار والبروموشن عند المندوب
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
        // Reached only when the fetch did not return early inside the try.
        loading = false
    }

    /// توليد كود عبر طلب للخادم
    /// يرجع رسالة خطأ للعرض أو null عند النجاح
    suspend fun makeCode(): String? {
        // The alphabet leaves out I, L, O, 0 and 1. A code is "J" plus five random picks, such as
        // "JK7QP2".
        val chars = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
        var tries = 0
        // At most four attempts, and only a "taken" answer leads to another try.
        while (tries < 4) {
            val c = "J" + (1..5).map { chars.random() }.joinToString("")
        try {
            val r = codeRequest("gen", c)
            if (r == "ok") {
                code = c
                return null
            }
            // Any other answer is shown with the raw result in parentheses, for example "Couldn’t
            // make the code (denied)".
            if (r != "taken") return Lang.t("ما قدرنا نسوي الكود", "Couldn’t make the code") + " ($r)"
            tries++
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return e.message
        }
        }
        return Lang.t("حاول مرة ثانية", "Please try again")
    }

    /// إنشاء طلب كود وإعادة نتيجته الفورية
    private suspend fun codeRequest(kind: String, value: String): String {
        // create may answer with a bare id or a list of ids; anything else gives id 0.
        val res = Odoo.shared.call("x_jaras_code_req", "create", listOf(
            mapOf("x_kind" to kind, "x_code" to value)))
        val id = when (res) {
            is Number -> res.toInt(); is List<*> -> (res.firstOrNull() as? Number)?.toInt() ?: 0; else -> 0
        }
        val read = Odoo.shared.call("x_jaras_code_req", "read",
            listOf(listOf(id), listOf("x_result")))
        // Takes x_result from the first row that read returns.
        return Field.str(((read as? List<*>)?.firstOrNull() as Map<*, *>?)?.get("x_result"))
    }

    /// طلب على معاينة ثم إعادة التحميل
    /// يرجع نتيجة الطلب أو رسالة الخطأ
    suspend fun placeRequest(kind: String, p: SalesPlace): String {
        // The proposal id is sent as the request value. An exception message becomes the result,
        // and load() runs either way.
        val r = try {
            codeRequest(kind, p.id.toString())
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) { e.message ?: "error" }
        load()
        return r
    }

    /// تغيير حالة المعاينة + تعيين التاريخ و«مدخل الموقف» إن لم يكونا
    suspend fun setStatus(p: SalesPlace, k: String): Boolean {
        val v = mutableMapOf<String, Any>("x_status" to k)
        if (k != "todo" && p.date == null) v["x_date"] = Field.day(Date())
        if (k != "todo" && p.by.isEmpty() && name.isNotEmpty()) v["x_by"] = name
        return try {
            // Reloads only after a successful write; on failure it returns false without
            // reloading.
            Odoo.shared.call("x_talvelor_proposal", "write", listOf(listOf(p.id), v)); load(); true
        } catch (e: CancellationException) { throw e } catch (e: Exception) { false }
    }

    /// حفظ معاينة (إضافة/تعديل) — مدخل الموقف يُعبّأ تلقائياً من الموظف عند التقديم
    suspend fun savePlace(p: SalesPlace, isNew: Boolean) {
        val date = if (p.status != "todo" && p.date == null) Date() else p.date
        // A blank visitor name falls back to the rep's own name.
        val visitedBy = p.by.trim().ifEmpty { name }
        val v: MutableMap<String, Any?> = mutableMapOf(
            "x_name" to p.name, "x_area" to p.area, "x_city" to p.city,
            "x_contact" to p.contact, "x_phone" to p.phone, "x_pos" to p.pos,
            "x_notes" to p.notes, "x_status" to p.status, "x_by" to visitedBy,
            "x_date" to Field.day(date), "x_follow_date" to Field.day(p.follow))
        if (isNew) {
            // The owning rep is set only on create; edits leave x_sales_id untouched.
            v["x_sales_id"] = meId
            Odoo.shared.call("x_talvelor_proposal", "create", listOf(v))
        } else {
            Odoo.shared.call("x_talvelor_proposal", "write", listOf(listOf(p.id), v))
        }
        load()
    }

    /// رابط الاشتراك بكود المندوب
    fun signupURL(sales: Boolean): String =
        "${Brand.SITE}${if (Lang.isArabic) "/ar/subscribe" else "/subscribe"}" +
            "?ref=${URLEncoder.encode(code, "UTF-8")}" +
            (if (sales) "&by=sales" else "")

    companion object {
        // Account id whose profile loadDemo reads as the sample.
        const val DEMO_ACCOUNT = 9
    }
}
