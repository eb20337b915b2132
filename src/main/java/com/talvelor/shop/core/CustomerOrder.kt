package com.talvelor.shop.core

/**
 * Customer-facing order state together with the shop's screen configuration,
 * built from a map of short field keys.
 */
data class CustomerOrder(
    val number: String = "",
    val status: String = "preparing",
    val ringAt: String = "",
    val scanned: Boolean = false,

    val nameEN: String = "",
    val nameAR: String = "",
    val nameMode: String = "both",             // "en" | "ar" | "both"
    val showMode: String = "logo_name",
    val color1: String = "",
    val color2: String = "",
    val review: String = "",
    val promoText: String = "",
    val promoURL: String = "",
    val hasPromoImage: Boolean = false,
    val instagram: String = "",
    val tiktok: String = "",
    val snapchat: String = "",
    val twitter: String = "",
    val whatsapp: String = "",
    val website: String = "",
    val linkLabel: String = "",
    val linkURL: String = "",
    val linkIcon: String = "link",
    val laStyle: String = "",
    val laBg: String = "",
    val laAccent: String = "",
) {
    /**
     * Only status and linkIcon fall back to their defaults when the value is empty; nameMode and
     * showMode stay "" here, and shopName treats an empty nameMode like "both".
     */
    constructor(d: Map<String, Any?>) : this(
        number = Field.str(d["n"]),
        status = Field.str(d["s"]).ifEmpty { "preparing" },
        ringAt = Field.str(d["r"]),
        scanned = Field.bool(d["sc"]),
        nameEN = Field.str(d["en"]),
        nameAR = Field.str(d["ar"]),
        nameMode = Field.str(d["nm"]),
        showMode = Field.str(d["sm"]),
        color1 = Field.str(d["c1"]),
        color2 = Field.str(d["c2"]),
        review = Field.str(d["gr"]),
        promoText = Field.str(d["pt"]),
        promoURL = Field.str(d["pu"]),
        hasPromoImage = Field.bool(d["pi"]),
        instagram = Field.str(d["ig"]),
        tiktok = Field.str(d["tt"]),
        snapchat = Field.str(d["sn"]),
        twitter = Field.str(d["tw"]),
        whatsapp = Field.str(d["wa"]),
        website = Field.str(d["ws"]),
        linkLabel = Field.str(d["ll"]),
        linkURL = Field.str(d["lu"]),
        linkIcon = Field.str(d["li"]).ifEmpty { "link" },
        laStyle = Field.str(d["ls"]),
        laBg = Field.str(d["lb"]),
        laAccent = Field.str(d["la"]),
    )

    /** Configured social links as (key, value) pairs, skipping empty ones. */
    val socials: List<Pair<String, String>> get() = listOf(
        "ig" to instagram,
        "tt" to tiktok,
        "sc" to snapchat,
        "x" to twitter,
        "wa" to whatsapp,
        "web" to website,
    ).filter { it.second.isNotEmpty() }

    /**
     * Pick the shop name to show in the given locale, falling back sensibly.
     * Returns (primary, secondary) where secondary may be "".
     */
    fun shopName(arabic: Boolean): Pair<String, String> {
        // An empty nameAR forces "en", so the Arabic mode never shows a blank name; any value
        // other than "en" or "ar", including "", ends in the "both" branch.
        val mode = if (nameAR.isNotEmpty() && nameMode != "en") nameMode else "en"
        // Also taken when nameEN is empty, so an Arabic-only shop shows that name in every mode;
        // with both names empty this returns ("", "").
        if (mode == "ar" || nameEN.isEmpty()) return nameAR to ""
        if (mode == "en" || nameAR.isEmpty()) return (if (nameEN.isEmpty()) nameAR else nameEN) to ""
        // both: primary follows the active locale
        return if (arabic) nameAR to nameEN else nameEN to nameAR
    }
}
