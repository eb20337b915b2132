/*
 * Immutable value describing one map marker's position, title and styling.
 */
package com.talvelor.shop.ui

/**
 * Data class equality compares all six fields, including id.
 */
data class MapPin(val id: Int, val lat: Double, val lng: Double, val title: String, val color: String, val glyph: String = "")
