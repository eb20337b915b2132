/*
 * Holds one review's star rating, text, shop, author, optional creation date, support flag and
 * title.
 */
package com.talvelor.shop.admin

import java.util.Date

data class RReview(
    val id: Int,
    val stars: Int,
    val text: String,
    val shop: String,
    val author: String,
    val created: Date?,
    val isSupport: Boolean,
    val title: String
)
