/*
 * One wall cell; its camera and stream URL may each be null.
 */
package com.zalvotor.tv.ui.multiview

import com.zalvotor.tv.data.api.Camera

data class MvCell(
    val camera: Camera?,
    val streamUrl: String?,
    val status: String,
)
