/*
 * Login reply: access and refresh tokens plus user info, from snake_case JSON keys.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("access_token")  val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    val user: UserInfo
)
