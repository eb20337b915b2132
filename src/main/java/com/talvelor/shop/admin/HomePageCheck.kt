package com.talvelor.shop.admin

/** Fetches the site root. */
internal suspend fun homePageCheck() {
    // Returns nothing; callers see only completion or a thrown exception.
    page("/")
}
