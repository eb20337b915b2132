package com.talvelor.shop.admin

/** Fetches the web service worker script. */
internal suspend fun serviceWorkerCheck() {
    // Returns nothing, so callers see only completion or an exception.
    systemStatusPage("/web/service-worker.js")
}
