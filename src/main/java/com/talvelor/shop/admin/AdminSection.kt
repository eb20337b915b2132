/*
 * Defines the fifteen admin sections, each pairing a lowercase raw key with an icon symbol name
 * and a title built from two labels. The order of the entries here is the order that values() and
 * entries return.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Lang

/**
 * Each raw value is the entry's name in lowercase; for example, Tablets has the raw value tablets.
 */
enum class AdminSection(val raw: String, val icon: String) {
    Shops("shops", "storefront.fill"),
    Status("status", "waveform.path.ecg"),
    Map("map", "map.fill"),
    Proposals("proposals", "figure.walk"),
    Invoices("invoices", "doc.text.fill"),
    Tablets("tablets", "ipad.landscape"),
    Pricing("pricing", "tag.fill"),
    Expenses("expenses", "creditcard.fill"),
    Reports("reports", "chart.bar.xaxis"),
    Messages("messages", "bubble.left.and.bubble.right.fill"),
    Reviews("reviews", "star.bubble.fill"),
    Sales("sales", "person.3.fill"),
    Jobs("jobs", "person.crop.rectangle.stack.fill"),
    Admins("admins", "person.badge.key.fill"),
    Settings("settings", "gearshape.fill");

    /**
     * This when has no else branch, so adding an entry will not compile until it gets labels here.
     * Titles do not follow the entry names; for example, Tablets gets an Orders label.
     */
    fun title(): String = when (this) {
        Shops       -> Lang.t("المحلات", "Shops")
        Status      -> Lang.t("حالة النظام", "System status")
        Map         -> Lang.t("الخريطة", "Map")
        Proposals   -> Lang.t("الزيارات والعروض", "Proposals")
        Invoices    -> Lang.t("الفواتير والمدفوعات", "Invoices")
        Tablets     -> Lang.t("الطلبات", "Orders")
        Pricing     -> Lang.t("الأسعار والعروض", "Pricing & offers")
        Expenses    -> Lang.t("المصروفات", "Expenses")
        Reports     -> Lang.t("التقارير", "Reports")
        Messages    -> Lang.t("رسائل المحلات", "Messages")
        Reviews     -> Lang.t("التقييمات", "Reviews")
        Sales       -> Lang.t("فريق المبيعات", "Sales team")
        Jobs        -> Lang.t("التوظيف", "Hiring")
        Admins      -> Lang.t("مدراء جَرس", "Admins")
        Settings    -> Lang.t("الإعدادات", "Settings")
    }
}
