/*
 * Holds a shop's branding, contact, social-link and screen settings, built either directly or from
 * a server record keyed by x_* field names. The map constructor converts each entry through Field
 * helpers and swaps empty mode strings for the same defaults the primary constructor uses. name()
 * resolves which display name to show. sampleOrder() copies the branding into a CustomerOrder for
 * previews. The companion list names the server keys to request.
 */
package com.talvelor.shop.core

/** Shop-owner branding profile (x_* fields). */
data class ShopProfile(
    val id: Int? = null,
    val displayEN: String = "",
    val displayAR: String = "",
    val nameMode: String = "both",   // both | en | ar
    val showMode: String = "logo_name",
    val color1: String = "",
    val color2: String = "",
    val phone: String = "",
    val city: String = "",
    val address: String = "",
    val instagram: String = "",
    val review: String = "",
    val promoText: String = "",
    val promoURL: String = "",
    val tiktok: String = "",
    val snapchat: String = "",
    val twitter: String = "",
    val whatsapp: String = "",
    val website: String = "",
    val linkLabel: String = "",
    val linkURL: String = "",
    val linkIcon: String = "link",
    val scrTheme: String = "talvelor",
    val scrTitleAR: String = "",
    val scrTitleEN: String = "",
    val scrTextAR: String = "",
    val scrTextEN: String = "",
    val scrOffer: Boolean = false,
    val scrSocial: Boolean = false,
    val laStyle: String = "",
    val laBg: String = "",
    val laAccent: String = "",
    val laKind: String = "",
) {
    /** Display name chosen by nameMode; when both names are set, `arabic` picks the Arabic one. */
    fun name(arabic: Boolean, fallback: String = ""): String {
        // An empty English name is replaced by the caller's fallback before any mode check, so the
        // fallback can win even in "both" mode.
        val en = displayEN.ifEmpty { fallback }
        // When the mode is "en" or there is no Arabic name, the English name is returned, and the
        // Arabic one only if English is also empty. For example, mode "en" with displayEN "",
        // fallback "" and displayAR "Souq" returns "Souq".
        if (nameMode == "en" || displayAR.isEmpty()) return en.ifEmpty { displayAR }
        // Reached only when an Arabic name exists, so in "ar" mode, or when no English name is
        // available, the result is never empty.
        if (nameMode == "ar" || en.isEmpty()) return displayAR
        // Only mode "both" (or an unrecognised mode) with both names present reaches here.
        return if (arabic) displayAR else en
    }

    /** No order-number prefix is kept on the server; the overview shows a dash. */
    val prefix: String get() = ""
    /** The app's appearance: "system", "light" or "dark". */
    val theme: String get() = Appearance.mode
    /** Whether this device may post notices. */
    val notificationsOn: Boolean get() = Notify.allowed

    /**
     * Builds a preview order numbered "128". Only the branding, link and social fields are
     * copied.
     */
    fun sampleOrder(status: String) = CustomerOrder(
        number = "128", status = status, nameEN = displayEN, nameAR = displayAR,
        nameMode = nameMode, showMode = showMode, color1 = color1, color2 = color2,
        review = review, promoText = promoText, promoURL = promoURL,
        instagram = instagram, tiktok = tiktok, snapchat = snapchat, twitter = twitter, whatsapp = whatsapp, website = website,
        linkLabel = linkLabel, linkURL = linkURL, linkIcon = linkIcon,
        laStyle = laStyle, laBg = laBg, laAccent = laAccent)

    /**
     * A key missing from the map yields null, which is handed to the Field helper like any other
     * value. Defaults are applied only to nameMode, showMode, linkIcon and scrTheme.
     */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int_(d["id"]),
        displayEN = Field.str(d["x_display_en"]),
        displayAR = Field.str(d["x_display_ar"]),
        nameMode = Field.str(d["x_name_mode"]).ifEmpty { "both" },
        showMode = Field.str(d["x_show_mode"]).ifEmpty { "logo_name" },
        color1 = Field.str(d["x_color1"]),
        color2 = Field.str(d["x_color2"]),
        phone = Field.str(d["x_phone"]),
        city = Field.str(d["x_city"]),
        address = Field.str(d["x_address"]),
        instagram = Field.str(d["x_instagram"]),
        review = Field.str(d["x_review_url"]),
        promoText = Field.str(d["x_promo_text"]),
        promoURL = Field.str(d["x_promo_url"]),
        tiktok = Field.str(d["x_tiktok"]),
        snapchat = Field.str(d["x_snapchat"]),
        twitter = Field.str(d["x_twitter"]),
        whatsapp = Field.str(d["x_whatsapp"]),
        website = Field.str(d["x_website"]),
        linkLabel = Field.str(d["x_link_label"]),
        linkURL = Field.str(d["x_link_url"]),
        linkIcon = Field.str(d["x_link_icon"]).ifEmpty { "link" },
        laStyle = Field.str(d["x_la_style"]),
        laBg = Field.str(d["x_la_bg"]),
        laAccent = Field.str(d["x_la_accent"]),
        laKind = Field.str(d["x_la_kind"]),
        scrTheme = Field.str(d["x_scr_theme"]).ifEmpty { "talvelor" },
        scrTitleAR = Field.str(d["x_scr_title_ar"]), scrTitleEN = Field.str(d["x_scr_title_en"]),
        scrTextAR = Field.str(d["x_scr_text_ar"]), scrTextEN = Field.str(d["x_scr_text_en"]),
        scrOffer = Field.bool(d["x_scr_offer"]), scrSocial = Field.bool(d["x_scr_social"]),
    )

    /**
     * The keys the server is asked to return for this profile.
     */
    companion object {
        // The list includes x_logo and x_promo_image, which the map constructor does not read, and
        // omits "id", which it does read.
        val fields = listOf(
            "x_display_en", "x_display_ar", "x_name_mode", "x_show_mode", "x_color1", "x_color2", "x_phone", "x_city", "x_address", "x_instagram",
            "x_logo", "x_review_url", "x_promo_text", "x_promo_url", "x_promo_image", "x_tiktok", "x_snapchat", "x_twitter", "x_whatsapp", "x_website",
            "x_link_label", "x_link_url", "x_link_icon",
            "x_scr_theme", "x_scr_title_ar", "x_scr_title_en", "x_scr_text_ar", "x_scr_text_en", "x_scr_offer", "x_scr_social",
            "x_la_style", "x_la_bg", "x_la_accent", "x_la_kind")
    }
}
