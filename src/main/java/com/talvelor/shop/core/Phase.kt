/*
 * Sealed set of four states; only Failed carries a message.
 */
package com.talvelor.shop.core

sealed class Phase {
    object Checking : Phase()
    object SignedOut : Phase()
    object Ready : Phase()
    data class Failed(val message: String) : Phase()
}
