package com.talvelor.shop.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Waits `ShopStore.pollWait` and then polls, for as long as the scope is active. */
internal suspend fun pollLoop(scope: CoroutineScope) {
    while (scope.isActive) {
        // The wait comes before each poll, so the first poll is delayed.
        delay(ShopStore.pollWait)
        ShopStore.poll()
    }
}
