package com.talvelor.shop.admin

/** Fetches the web service worker script. */
internal suspend fun serviceWorkerCheck() {
    // Returns nothing, so callers see only completion or an exception.
    page("/web/service-worker.js")
}
