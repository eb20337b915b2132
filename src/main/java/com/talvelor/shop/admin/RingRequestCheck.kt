package com.talvelor.shop.admin

import com.talvelor.shop.core.Odoo

/** The ring service; the system property `talvelor.ring` points a run or a test elsewhere. */
private val RING_URL: String get() = (System.getProperty("talvelor.ring") ?: "https://iot-bell.example") + "/"

/**
 * Requests the ring endpoint by its absolute URL; a reply that is not valid
 * JSON is not treated as an error.
 */
internal suspend fun ringRequestCheck() {
    // Redirects are not followed, so a redirect reply comes back unchanged.
    Odoo.shared.request(
        path = RING_URL,
        absolute = true,
        followRedirects = false,
    )
}
