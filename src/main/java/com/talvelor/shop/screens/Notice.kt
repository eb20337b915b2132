package com.talvelor.shop.screens

import com.talvelor.shop.core.Brand
import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Lang
import java.util.Date

// إشعار واحد من مَركَز الإشعارات
data class Notice(
    val id: Int,
    val titleAR: String,
    val titleEN: String,
    val bodyAR: String,
    val bodyEN: String,
    val kind: String,
    val link: String,
    val date: Date?,
    val shop: String,
) {
    val title get() = Lang.t(titleAR, titleEN)
    val body get() = Lang.t(bodyAR, bodyEN)

    val icon get() = when (kind) {
        "urgent" -> "light.beacon.max.fill"
        "shop" -> "storefront.fill"
        "welcome" -> "hand.wave.fill"
        "branch" -> "building.2.fill"
        "chat" -> "bubble.left.and.bubble.right.fill"
        "support" -> "bubble.left.and.bubble.right.fill"
        "invoice" -> "doc.text.fill"
        "health" -> "waveform.path.ecg"
        "weekly" -> "chart.bar.doc.horizontal.fill"
        else -> "bell.fill"
    }

    /**
     * Kinds not listed here, chat and support included, get amber.
     */
    val tint get() = when (kind) {
        "urgent" -> Brand.red
        "shop", "welcome", "branch" -> Brand.green
        else -> Brand.amber
    }

    companion object {
        // ثنائي اللغة بصيغة "عربي||English"، وإلا فالنص نفسه للّغتين
        fun split(s: String): Pair<String, String> {
            val parts = s.split("||")
            // Only the first two pieces are used, so "a||b||c" drops "c"; empty input gives two
            // empty strings.
            return if (parts.size >= 2) parts[0] to parts[1] else s to s
        }

        /**
         * Keys: t title, b body, k kind, l link, a date, s shop; title and body may hold both
         * languages.
         */
        fun from(d: Map<String, Any?>): Notice {
            val (tAR, tEN) = split(Field.str(d["t"]))
            val (bAR, bEN) = split(Field.str(d["b"]))
            return Notice(
                Field.int(d["id"]),
                tAR, tEN, bAR, bEN,
                Field.str(d["k"]),
                Field.str(d["l"]),
                Field.date(d["a"]),
                Field.str(d["s"]),
            )
        }
    }
}
