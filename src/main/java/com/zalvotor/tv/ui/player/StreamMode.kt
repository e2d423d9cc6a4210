/*
 * Lists the two ways a stream can be played.
 */
package com.zalvotor.tv.ui.player

/**
 * HLS is PlayerUiState's default.
 */
enum class StreamMode { HLS, RTSP }
