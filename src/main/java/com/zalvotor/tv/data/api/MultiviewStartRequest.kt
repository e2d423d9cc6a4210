/*
 * Body sent to start a multiview: the camera ids and a layout name.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class MultiviewStartRequest(
    @SerializedName("camera_ids") val cameraIds: List<Int>,
    val layout: String
)
