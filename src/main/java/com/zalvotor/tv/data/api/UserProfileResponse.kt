/*
 * Holds a user's profile with plan limits, camera count and multiview settings, with Gson mapping
 * snake_case keys onto the annotated properties.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only planStatusMessage is declared nullable; every other property has a non-null Kotlin type.
 */
data class UserProfileResponse(
    val id: Int,
    val name: String,
    val email: String,
    val role: String,
    val plan: String,
    @SerializedName("max_cameras") val maxCameras: Int,
    @SerializedName("multiview_enabled") val multiviewEnabled: Boolean,
    @SerializedName("multiview_layouts") val multiviewLayouts: List<String>,
    @SerializedName("plan_active") val planActive: Boolean,
    @SerializedName("plan_status_message") val planStatusMessage: String? = null
)
