/*
 * Writes the given string to x_pw_send on this member's x_talvelor_member record via an Odoo write
 * call.
 */
package com.talvelor.shop.admin

import com.talvelor.shop.core.Odoo

class PasswordSender(private val member: RMember)
{
    suspend operator fun invoke(s: String) {
        val vals: MutableMap<String, String?> = mutableMapOf()
        vals["x_pw_send"] = s
        Odoo.shared.call(
            "x_talvelor_member", "write", listOf(listOf(member.id), vals)
        )
    }
}
