package com.talvelor.shop.core

/** Small text helper. */
object RichText {
    /** Removes trailing whitespace. */
    fun trimmed(s: String): String = s.trimEnd()
}
