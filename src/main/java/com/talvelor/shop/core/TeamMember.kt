package com.talvelor.shop.core

import java.util.Date

/** One team member record = one staff card. */
data class TeamMember(
    val id: Int,
    val name: String,
    val email: String,
    val role: String,          // defaults to "employee"
    val status: String,
    val lastLogin: Date?,
    val hasLogin: Boolean,     // a login exists
    val userId: Int?,
    val accountId: Int?,
    val perms: Set<String>,    // keys of the grants that are on
) {
    /** Built from a record map. */
    constructor(d: Map<String, Any?>) : this(
        id = Field.int(d["id"]),
        name = Field.str(d["x_name"]),
        email = Field.str(d["x_email"]),
        role = Field.str(d["x_role"]).ifEmpty { "employee" },
        status = Field.str(d["x_status"]),
        lastLogin = Field.date(d["x_last_login"]),
        hasLogin = d["x_login"] is String,
        userId = Field.m2oId(d["x_user_id"]),
        accountId = Field.m2oId(d["x_account_id"]),
        perms = permKeys.filter { Field.bool(d["x_can_$it"]) }.toSet(),
    )

    /** A manager with no grants has full access; a manager with grants is limited to them. */
    val fullAccess: Boolean get() = role == "manager" && perms.isEmpty()

    /** How the member is reached: the email their login uses. */
    val contact: String get() = email

    /** True when the member has full access or the grant [k] is on. */
    fun can(k: String): Boolean = fullAccess || k in perms

    companion object {
        /**
         * Each key k is read from x_can_k, so adding a key here adds a grant and a field. A
         * manager with none of these on has full access.
         */
        val permKeys = listOf("branding", "team", "reports", "billing", "settings")
        /**
         * Keys the map constructor reads besides id, for example x_can_team for the team grant.
         */
        val fields = listOf("x_name", "x_email", "x_role", "x_status",
                            "x_last_login", "x_login", "x_user_id", "x_account_id") +
                     permKeys.map { "x_can_$it" }
    }
}
