package com.talvelor.shop.admin

/** Timed wrapper around [serviceWorkerCheck]. */
internal suspend fun serviceWorkerTimed(): Triple<Boolean, Int, String> =
    timed(block = ::serviceWorkerCheck)
