/*
 * Saves a proposal's field map through AdminStore. Failures other than cancellation are swallowed,
 * so callers get no error signal.
 */
package com.talvelor.shop.admin

import java.util.concurrent.CancellationException

suspend fun proposalSave(p: RProposal, v: Map<String, Any>) {
    try {
        AdminStore.save("x_talvelor_proposal", p.id, v)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Save failures are ignored.
    }
}
