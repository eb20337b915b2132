package com.talvelor.shop.screens

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import com.talvelor.shop.core.Odoo
import com.talvelor.shop.ui.Choice
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

// Helpers for adding places: the create request, pasted-name parsing, status choices and result text.
// [addMany] files one "places_add" request and reads back its result.
object PlacesKit {
    suspend fun addMany(names: List<String>, area: String, city: String, mine: Boolean, salesId: Int?, status: String): String {
        val payload = JSONObject()
            .put("names", JSONArray(names)).put("area", area).put("city", city)
            .put("mine", mine).put("status", status).apply { if (salesId != null) put("sales_id", salesId.toString()) }
        return try {
            val created = Odoo.shared.call("x_jaras_code_req", "create", listOf(
                mapOf("x_kind" to "places_add", "x_code" to payload.toString())
            ))
            // create may answer with a bare id or a list of ids. If neither holds a number, id
            // falls back to 0.
            val id = (created as? Number)?.toInt() ?: ((created as? List<*>)?.firstOrNull() as? Number)?.toInt() ?: 0
            val read = Odoo.shared.call("x_jaras_code_req", "read", listOf(listOf(id), listOf("x_result"))) as? List<*>
            Field.str((read?.firstOrNull() as? Map<*, *>)?.get("x_result"))
        } catch (e: CancellationException) { throw e } catch (e: Exception) { e.message ?: "error" }
    }

    // One place per pasted line.
    fun names(text: String) = text.lines().map { it.trim().replace(Regex("^(?:[\\-•*]\\s*|\\d+[.)](?!\\d)\\s*)+"), "").trim() }.filter { it.isNotEmpty() }

    fun statusItems(keys: List<String>) = keys.map { Choice(it, SalesPlace.statusText(it)) }

    // A three-part "x:added:existing" result becomes a summary; anything else is returned as-is.
    fun resultText(r: String): String {
        val parts = r.split(":")
        val n = parts.getOrNull(1)?.toIntOrNull(); val ex = parts.getOrNull(2)?.toIntOrNull()
        // The first part is never checked: "ok:3:1" gives "Added 3 place(s) · 1 already there",
        // and "ok:3:0" drops the second clause.
        return if (parts.size == 3 && n != null && ex != null)
            Lang.t("أضفنا $n مكان", "Added $n place(s)") + (if (ex > 0) Lang.t(" · $ex موجودة من قبل", " · $ex already there") else "")
        else r
    }
}
