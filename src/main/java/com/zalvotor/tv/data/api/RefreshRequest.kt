/*
 * Request body sending a refresh token under the key refresh_token.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class RefreshRequest(
    @SerializedName("refresh_token") val refreshToken: String,
)
