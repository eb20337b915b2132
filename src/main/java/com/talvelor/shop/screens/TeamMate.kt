/*
 * Holds a team member's numeric id with a display name.
 */
package com.talvelor.shop.screens

data class TeamMate(val id: Int, val name: String)
