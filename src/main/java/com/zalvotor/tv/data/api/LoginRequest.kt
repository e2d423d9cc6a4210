/*
 * Holds the email and password that are sent together as one login request.
 */
package com.zalvotor.tv.data.api

data class LoginRequest(
    val email: String,
    val password: String
)
