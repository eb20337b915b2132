/*
 * Generic immutable holder of exactly five values of one type T.
 */
package com.talvelor.shop.admin

data class Five<T>(
    val a: T,
    val b: T,
    val c: T,
    val d: T,
    val e: T,
)
