/*
 * Holds one WhatsApp message record built from a key-value map and turns its raw codes into Arabic
 * or English display text through Lang.t. The constructor maps each entry through the Field
 * helpers. title derives a label from kind and template, and problem turns stored failure text
 * into a known cause. The companion's statusText and statusColor render a delivery status string.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import java.util.Date

// رسالة واتساب
data class RWhatsApp(
    val id: Int,
    val kind: String,     // welcome | bill_new | bill_remind | trial | paused | receipt | password | support…
    val template: String,
    val status: String,   // sent | delivered | read | failed
    val result: String,   // سبب الفشل إن وُجد
    val text: String,
    val date: Date?,
) {
    constructor(d: Map<String, Any?>) : this(
        id = Field.int_(d["id"]),
        kind = Field.str(d["x_kind"]),
        template = Field.str(d["x_template"]),
        status = Field.str(d["x_status"]),
        result = Field.str(d["x_result"]),
        text = Field.str(d["x_text"]),
        date = Field.date(d["create_date"]),
    )

    // عنوان بشري بدل المفتاح الخام (bill_new / trial …)
    val title: String get() {
        // Stripping "manual_" and then "bill_" lets variants share one label: "manual_bill_remind"
        // becomes "remind", and "bill_new" becomes "new".
        val k = kind.removePrefix("manual_").removePrefix("bill_")
        return when {
            // Branches are tried in order. This template name is checked first, so a message using
            // it is labelled as a trial ending whatever its kind.
            template == "talvelor_trial_ending" || k == "trial" ->
                Lang.t("نهاية التجربة ورابط الدفع", "Trial ending + payment link")
            k == "welcome" -> Lang.t("رسالة ترحيب", "Welcome")
            k == "new" || k == "invoice" ->
                Lang.t("الفاتورة ورابط الدفع", "Invoice + payment link")
            k == "remind" -> Lang.t("تذكير بالدفع", "Payment reminder")
            k == "paused" -> Lang.t("الحساب موقوف", "Account paused")
            k == "receipt" -> Lang.t("إيصال الدفع", "Payment receipt")
            k == "password" -> Lang.t("رابط كلمة المرور", "Password link")
            // A prefix test, so any kind that begins with "support" gets this label.
            k.startsWith("support") -> Lang.t("رد الدعم", "Support reply")
            // An unrecognised kind shows the raw template name, or a generic label when the
            // template is empty.
            template.isNotEmpty() -> template
            else -> Lang.t("رسالة", "Message")
        }
    }

    // سبب معروف بلغة بشرية (كودات واتساب الشائعة)
    val problem: String get() {
        // Lowercased so the English phrases match whatever their case in the stored text. The
        // returned fallback still uses the original result.
        val r = result.lowercase()
        // An empty result means no failure, so a blank is returned rather than the fallback.
        if (r.isEmpty()) return ""
        return when {
            // The first matching pattern wins. "13200[01]" covers both 132000 and 132001.
            // containsMatchIn matches anywhere in the text, so a code embedded in longer text
            // still counts.
            Regex("13200[01]|132015|template name does not exist").containsMatchIn(r) ->
                Lang.t("نص الرسالة لسا ما اعتمدته واتساب.", "WhatsApp hasn’t approved this message wording yet.")
            Regex("131026|not a valid whatsapp|undeliverable").containsMatchIn(r) ->
                Lang.t("هذا الرقم ما عليه واتساب.", "This number isn’t on WhatsApp.")
            Regex("131047|24 hours|re-engagement").containsMatchIn(r) ->
                Lang.t("مر أكثر من ٢٤ ساعة على آخر رسالة منهم.",
                    "More than 24 hours since their last message.")
            Regex("131030|not in allowed list").containsMatchIn(r) ->
                Lang.t("الرقم التجريبي يرسل فقط للأرقام المسجلة فيه.",
                    "The test number only sends to numbers that joined it.")
            else -> result
        }
    }

    companion object {
        val fields = listOf("x_kind", "x_template", "x_status", "x_result", "x_text", "create_date")

        /**
         * Any status outside the four known values, including an empty one, reads as still
         * sending.
         */
        fun statusText(s: String) = when (s) {
            "delivered" -> Lang.t("وصلت", "Delivered")
            "read" -> Lang.t("انقرأت", "Read")
            "sent" -> Lang.t("أُرسلت", "Sent")
            "failed" -> Lang.t("ما وصلت", "Failed")
            else -> Lang.t("قيد الإرسال", "Sending")
        }
        /**
         * delivered and sent share green. read takes AdminText's blue, and an unknown status gets
         * amber, which pairs with the "Sending" text.
         */
        fun statusColor(s: String) = when (s) {
            "delivered" -> Brand.green
            "read" -> AdminText.blue
            "sent" -> Brand.green
            "failed" -> Brand.red
            else -> Brand.amber
        }
    }
}
