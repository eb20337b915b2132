/*
 * Does the same reload as refreshOffersAndPricing: offers first, then pricing.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.TalvelorPricing

suspend fun reloadOffersAndPricing() { OffersData.load(); TalvelorPricing.load() }
