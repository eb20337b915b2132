/*
 * Describes one tile with its icon, title and tint, defaulting to the brand amber, plus its
 * action.
 */
package com.talvelor.shop.screens

import androidx.compose.ui.graphics.Color
import com.talvelor.shop.core.Brand

class Tile(val icon: String, val title: String, val tint: Color = Brand.amber, val action: () -> Unit)
