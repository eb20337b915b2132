package com.talvelor.shop.admin

/** Timed wrapper around [accountCountCheck]. */
internal suspend fun accountCountTimed(): Triple<Boolean, Int, String> =
    timed(block = ::accountCountCheck)
