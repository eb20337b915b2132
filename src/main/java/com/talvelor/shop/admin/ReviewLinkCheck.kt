package com.talvelor.shop.admin

/**
 * Fetches the review-link redirect page, opened with the review token.
 */
internal suspend fun reviewLinkCheck() {
    // Token goes in the t query parameter; the response is unused.
    systemStatusPage("/r?t=<REVIEW_TOKEN>")
}
