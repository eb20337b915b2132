/*
 * Reloads offers, then pricing, waiting for each load in turn.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.TalvelorPricing

suspend fun refreshOffersAndPricing() { OffersData.load(); TalvelorPricing.load() }
