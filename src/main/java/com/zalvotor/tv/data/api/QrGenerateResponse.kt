/*
 * Gson-mapped reply holding a login token, a QR address and its lifetime.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class QrGenerateResponse(
    val token: String,
    @SerializedName("qr_url")
    val qrUrl: String,
    @SerializedName("expires_in")
    val expiresIn: Int,
)
