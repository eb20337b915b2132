package com.talvelor.shop.admin

/** Timed wrapper around [reviewLinkCheck]. */
internal suspend fun reviewLinkTimed(): Triple<Boolean, Int, String> =
    timed(block = ::reviewLinkCheck)
