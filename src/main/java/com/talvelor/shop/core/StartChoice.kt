/*
 * Three fixed choices; declaration order sets ordinals Dashboard 0, Cashier 1, Admin 2.
 */
package com.talvelor.shop.core

enum class StartChoice {
    Dashboard,
    Cashier,
    Admin
}
