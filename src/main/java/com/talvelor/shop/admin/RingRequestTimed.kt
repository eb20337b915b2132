package com.talvelor.shop.admin

/** Timed wrapper around [ringRequestCheck]. */
internal suspend fun ringRequestTimed(): Triple<Boolean, Int, String> =
    timed(block = ::ringRequestCheck)
