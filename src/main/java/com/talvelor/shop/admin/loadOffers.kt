package com.talvelor.shop.admin

/**
 * Reloads offers only. Pricing keeps whatever TalvelorPricing last loaded.
 */
suspend fun loadOffers() { OffersData.load() }
