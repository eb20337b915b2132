/*
 * Suspend entry point that hands all loading to AdminStore.load.
 */
package com.talvelor.shop.admin

internal  suspend  fun loadSalesTeam() {
    AdminStore.load()
}
