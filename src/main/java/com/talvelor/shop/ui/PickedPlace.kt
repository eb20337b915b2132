package com.talvelor.shop.ui

/** A picked location — lat/lng plus a text address. */
data class PickedPlace(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val address: String = "",
) {
    /**
     * A place exactly at 0,0 counts as unset.
     */
    val isSet: Boolean get() = lat != 0.0 || lng != 0.0
}
