/*
 * Holds a user's id, name, email and role as plain properties without key annotations.
 */
package com.zalvotor.tv.data.api

data class UserInfo(
    val id: Int,
    val name: String,
    val email: String,
    val role: String
)
