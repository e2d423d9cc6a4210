/*
 * Result of a favorite toggle: the camera id and its new favorite state.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class FavoriteToggleResponse(
    @SerializedName("camera_id")  val cameraId   : Int,
    @SerializedName("is_favorite") val isFavorite: Boolean,
)
