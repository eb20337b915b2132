/*
 * Holds one shared handler that does nothing when invoked.
 */
package com.talvelor.shop.screens

private val noOpAction: () -> Unit = { }
