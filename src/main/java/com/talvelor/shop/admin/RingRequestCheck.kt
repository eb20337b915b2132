package com.talvelor.shop.admin

import com.talvelor.shop.core.Odoo

private const val RING_URL = "https://iot-bell.example/"

/**
 * Requests the ring endpoint by its absolute URL; a reply that is not valid
 * JSON is not treated as an error.
 */
internal suspend fun ringRequestCheck() {
    // Redirects are not followed, so a redirect reply comes back unchanged.
    Odoo.shared.request(
        absoluteUrl = RING_URL,
        allowErrorOnInvalidJson = true,
        followRedirects = false,
    )
}
