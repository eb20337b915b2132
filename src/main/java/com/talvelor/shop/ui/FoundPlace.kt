package com.talvelor.shop.ui

/** A found place; key defaults to System.nanoTime() so each row has a stable identity. */
data class FoundPlace(
    val name: String,
    val address: String,
    val city: String,
    val phone: String,
    val lat: Double,
    val lng: Double,
    val key: Long = System.nanoTime(),
)
