/*
 * Carries the TV app's latest-version payload, with Gson mapping the snake_case JSON keys onto the
 * annotated properties.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class TvVersionResponse(
    @SerializedName("latest_version_code") val latestVersionCode: Int,
    @SerializedName("latest_version_name") val latestVersionName: String,
    @SerializedName("apk_url") val apkUrl: String?,
    val notes: String? = null,
    val mandatory: Boolean = false
)
