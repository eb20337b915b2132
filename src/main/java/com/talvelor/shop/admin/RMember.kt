/*
 * Holds one member record built from a map of "x_"-prefixed values, with defaults for a missing
 * role or status.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Field
import java.util.Date

data class RMember(
    val id: Int,
    val name: String,
    val email: String,
    val accountId: Int?,
    val role: String,
    val status: String,
    val hasLogin: Boolean,
    val lastLogin: Date?,
) {
    /**
     * hasLogin is true only when x_login holds a String. An empty role becomes "employee" and an
     * empty status becomes "active".
     */
    constructor(d: Map<String, Any?>) : this(
        Field.int_(d["id"]), Field.str(d["x_name"]), Field.str(d["x_email"]), Field.m2oId(d["x_account_id"]),
        Field.str(d["x_role"]).ifEmpty { "employee" }, Field.str(d["x_status"]).ifEmpty { "active" },
        d["x_login"] is String, Field.date(d["x_last_login"])
    )

    companion object {
        val fields = listOf("x_name", "x_email", "x_account_id", "x_role", "x_status",
            "x_login", "x_last_login")
    }
}
