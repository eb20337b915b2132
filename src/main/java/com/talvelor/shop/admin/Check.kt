/*
 * Immutable record holding id, title, detail, an integer level and a tag.
 */
package com.talvelor.shop.admin

data class Check(val id: String, val title: String, val detail: String, val level: Int, val tag: String)
