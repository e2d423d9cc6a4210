/*
 * Gson-mapped reply to a QR login status check; the status string is always expected, while tokens
 * and user details stay nullable.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class QrStatusResponse(
    val status: String,
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("refresh_token")
    val refreshToken: String?,
    @SerializedName("user_name")
    val userName: String?,
    @SerializedName("user_role")
    val userRole: String?,
)
