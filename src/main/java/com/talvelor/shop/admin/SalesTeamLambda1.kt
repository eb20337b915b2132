package com.talvelor.shop.admin

import androidx.compose.runtime.Composable

/**
 * Pair order matters: first becomes the InfoTile label, second its value.
 */
private val SalesTeamLambda1: @Composable (Pair<String, String>) -> Unit = { (label, value) -> InfoTile(label, value) }
