package com.talvelor.shop.screens

import com.talvelor.shop.core.Json
import com.talvelor.shop.ui.PickedPlace
import java.util.Locale

/**
 * A branch being added, with its manager identified by name and email.
 */
data class BranchDraft(
    val name: String = "",
    val city: String = "",
    val place: PickedPlace = PickedPlace(),
    val mgrName: String = "",
    val mgrEmail: String = "",
    val key: Long = System.nanoTime(),
) {
    /** The branch row as sent to the server. */
    val json: Map<String, Any?>
        get() =
            mapOf(
                "name" to name.trim(),
                "city" to city,
                "address" to place.address,
                "lat" to place.lat,
                "lng" to place.lng,
                "mgr_name" to mgrName.trim(),
                "mgr_email" to mgrEmail.trim().lowercase(Locale.ROOT),
            )

    companion object {
        /**
         * Branch payload. A non-blank [first] is sent as a row flagged main,
         * followed by the rows of [list].
         */
        fun payload(
            list: List<BranchDraft>,
            first: String = "",
        ): String {
            val rows = buildList {
                // The main row always comes first. A blank first adds no row, so an empty list
                // then gives an empty array.
                if (first.isNotBlank()) add(mapOf("main" to true, "name" to first.trim()))
                // Names and manager email are trimmed and the email lowercased, while city and
                // address go as entered.
                addAll(list.map { it.json })
            }
            return Json.string(rows)
        }

        /**
         * The index plus two of the first draft whose manager email is invalid
         * or the owner's own, or null when all are sound.
         */
        fun badManagerEmail(
            list: List<BranchDraft>,
            owner: String,
        ): Int? =
            list.indexOfFirst { draft ->
                val email = draft.mgrEmail.trim().lowercase(Locale.ROOT)
                // An empty email passes. A filled one must be a valid address and must not equal
                // the owner's, ignoring case.
                email.isNotEmpty() && (!email.isEmail() || email == owner.lowercase(Locale.ROOT))
            }.takeIf { it >= 0 }?.plus(2)
    }
}
