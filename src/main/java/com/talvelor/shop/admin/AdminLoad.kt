/*
 * Runs the admin load step by suspending until AdminStore.load() returns.
 */
package com.talvelor.shop.admin

import kotlinx.coroutines.CoroutineScope

internal object AdminLoad {
    suspend operator fun invoke(scope: CoroutineScope) {
        AdminStore.load()
    }
}
