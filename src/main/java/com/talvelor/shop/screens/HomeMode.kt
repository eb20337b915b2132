/*
 * Lists the two home modes; Dashboard has ordinal 0, Cashier 1.
 */
package com.talvelor.shop.screens

enum class HomeMode { Dashboard, Cashier }
