/*
 * Holds one public offer's terms, built from a string-keyed map whose snake_case keys are
 * converted by Field helpers, and renders them as text through OfferText.summary.
 */
package com.talvelor.shop.core

/** A public offer row. */
data class PublicOffer(
    val id: Int = 0,
    val name: String = "",
    val desc: String = "",
    val code: String = "",
    val plan: String = "any",
    val billing: String = "any",
    val freeMonths: Int = 0,
    val discPct: Double = 0.0,
    val discAmount: Double = 0.0,
    val discMonths: Int = 0,
    val tablets: Int = 0,
    val tabletDiscPct: Double = 0.0,
    val newPrice: Double = 0.0,
) {
    /**
     * Empty plan or billing strings become "any", the same value the primary constructor defaults
     * to, so both construction paths agree.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["name"]),
        desc = Field.str(d["desc"]),
        code = Field.str(d["code"]),
        plan = Field.str(d["plan"]).ifEmpty { "any" },
        billing = Field.str(d["billing"]).ifEmpty { "any" },
        freeMonths = Field.int(d["free_months"]),
        discPct = Field.double(d["disc_pct"]),
        discAmount = Field.double(d["disc_amount"]),
        discMonths = Field.int(d["disc_months"]),
        tablets = Field.int(d["tablets"]),
        tabletDiscPct = Field.double(d["tablet_disc_pct"]),
        newPrice = Field.double(d["new_price"]),
    )

    /** Localized one-line summary of what this offer gives. */
    fun summary(): String =
        OfferText.summary(freeMonths, discPct, discAmount, discMonths, tablets, tabletDiscPct, newPrice)
}
