package com.talvelor.shop.core

/** The text-style scale: point size and whether the style is a title style. */
enum class TS(val size: Int, val title: Boolean) {
    LargeTitle(34, true),
    Title(28, true),
    Title2(22, true),
    Title3(20, true),
    /**
     * Headline and Body share size 17; only the title flag tells them apart.
     */
    Headline(17, true),
    Body(17, false),
    Callout(16, false),
    Subheadline(15, false),
    Footnote(13, false),
    Caption(12, false),
    Caption2(11, false),
}
