/*
 * Defines the app's navigation sections, each pairing a raw key with an icon name, and gives each
 * a title in two languages through Lang.t. The companion maps a raw key back to its section and
 * aliases Account to Invoices.
 */
package com.talvelor.shop.core

// The sections reachable from the app's navigation, each with its raw key and icon name.
enum class AppSection(val raw: String, val icon: String) {
    Cashier("cashier", "bell.and.waves.left.and.right.fill"),
    Overview("overview", "house.fill"),
    Reports("reports", "chart.bar.fill"),
    Branding("branding", "paintbrush.fill"),
    Team("team", "person.2.fill"),
    Branches("branches", "building.2.fill"),
    Invoices("invoices", "doc.text.fill"),
    Support("support", "bubble.left.and.bubble.right.fill"),
    Help("help", "questionmark.circle.fill"),
    Settings("settings", "gearshape.fill");

    fun title(): String = when (this) {
        Cashier     -> Lang.t("الكاشير", "Cashier")
        Overview    -> Lang.t("الرئيسية", "Overview")
        Reports     -> Lang.t("التقارير", "Reports")
        Branding    -> Lang.t("الهوية", "Branding")
        Team        -> Lang.t("الفريق", "Team")
        Branches    -> Lang.t("الفروع", "Branches")
        // Invoices is titled Subscription, matching the Account alias below, while its raw key
        // stays "invoices".
        Invoices    -> Lang.t("الاشتراك", "Subscription")
        Support     -> Lang.t("تواصل معنا", "Contact us")
        Help        -> Lang.t("المساعدة", "Help")
        Settings    -> Lang.t("إعدادات المحل", "Store settings")
    }

    companion object {
        /** The account and subscription section. */
        val Account: AppSection get() = Invoices

        /**
         * Matches the raw key exactly, case included, so "Cashier" or an empty key yields null and
         * the caller must choose a fallback.
         */
        fun from(raw: String): AppSection? = values().firstOrNull { it.raw == raw }
    }
}
