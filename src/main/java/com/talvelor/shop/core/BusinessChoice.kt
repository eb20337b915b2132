package com.talvelor.shop.core

/** One business a user can log into: its login and shop name. */
data class BusinessChoice(val login: String, val shop: String)
