/*
 * Holds optional composable slots for a bar's leading and trailing content.
 */
package com.talvelor.shop.screens

import androidx.compose.runtime.Composable

class PageBar(val leading: (@Composable () -> Unit)? = null, val trailing: (@Composable () -> Unit)? = null)
