package com.talvelor.shop.admin

/** Timed wrapper around [homePageCheck]. */
internal suspend fun homePageTimed(): Triple<Boolean, Int, String> =
    timed(block = ::homePageCheck)
