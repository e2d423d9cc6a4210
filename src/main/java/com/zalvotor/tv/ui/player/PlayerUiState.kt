/*
 * Holds everything the player screen shows as one immutable value. Its defaults describe a screen
 * that is still loading, with the OSD visible, HLS mode, no stream URL yet, and PTZ and problem
 * reporting off.
 */
package com.zalvotor.tv.ui.player

/**
 * As a data class, each change means a copy() call that returns a new instance, and equality
 * compares every field.
 */
data class PlayerUiState(
    val isLoading:       Boolean    = true,
    val statusText:      String     = "",
    val osdVisible:      Boolean    = true,
    val cameraName:      String     = "",
    val cameraIndex:     String     = "",
    val streamUrl:       String?    = null,
    val streamMode:      StreamMode = StreamMode.HLS,
    val isMuted:         Boolean    = false,
    val menuOpen:        Boolean    = false,
    val shouldFinish:    Boolean    = false,
    val streamReloadSeq: Int        = 0,
    // PTZ State
    val hasPtz:          Boolean    = false,
    val ptzActive:       Boolean    = false,
    val ptzStatus:       String     = "",
    // Problem report
    val canReportProblem: Boolean   = false,
    val videoAspectRatio: Float?    = null,
    val snapshotUrl:      String?   = null,
    val authToken:        String?   = null,
    val serverUrl:        String?   = null,
)
