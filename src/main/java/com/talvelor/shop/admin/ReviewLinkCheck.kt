package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import com.talvelor.shop.core.Odoo
import java.net.URLEncoder

/**
 * Fetches the review-link redirect page, opened with the token of the newest order.
 */
internal suspend fun reviewLinkCheck() {
    val token = Field.str(Odoo.shared.searchRead("x_talvelor_order", emptyList(), listOf("x_token"), 1, "id desc")
        .firstOrNull()?.get("x_token"))
    // Token goes in the t query parameter; the response is unused.
    page("/r?t=" + URLEncoder.encode(token, "UTF-8"))
}
