/*
 * One camera's entry in a multiview reply, with a status string and an HLS URL that may be null.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class MultiviewStreamInfo(
    @SerializedName("camera_id")   val cameraId: Int,
    @SerializedName("camera_name") val cameraName: String,
    @SerializedName("hls_url")     val hlsUrl: String?,
    val status: String
)
