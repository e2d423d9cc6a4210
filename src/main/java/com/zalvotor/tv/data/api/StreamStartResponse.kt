/*
 * Gson-mapped reply to starting a stream, with HLS or RTSP addresses, a readiness flag and PTZ
 * support.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON leaves its string null and its boolean false.
 */
data class StreamStartResponse(
    @SerializedName("hls_url")
    val hlsUrl: String?,
    @SerializedName("rtsp_url")
    val rtspUrl: String? = null,
    @SerializedName("hls_ready")
    val hlsReady: Boolean = false,
    val status: String?,
    val company: String? = null,
    @SerializedName("has_ptz")
    val hasPtz: Boolean = false,
)
