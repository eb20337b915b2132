/*
 * Adapts a three-string triple into a StatTile that fills its available space.
 */
package com.talvelor.shop.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.talvelor.shop.ui.StatTile

/**
 * The first two parts go to StatTile before the modifier and the third goes after it.
 */
private val SalesStatTile: @Composable (Triple<String, String, String>) -> Unit = { (l, v, t) ->
    StatTile(l, v, Modifier.fillMaxSize(), t)
}
