/*
 * Multiview start reply: the layout and a list of per-camera stream entries.
 */
package com.zalvotor.tv.data.api

data class MultiviewStartResponse(
    val layout: String,
    val streams: List<MultiviewStreamInfo>
)
