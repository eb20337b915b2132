/*
 * Exception with a numeric code, classed as session-expired (100) or busy (429, 5xx).
 */
package com.talvelor.shop.core

class OdooError(
    message: String,
    val code: Int,
) : Exception(message) {
    val isSessionExpired get() = code == 100
    val isBusy get() = code == 429 || code >= 500
}
