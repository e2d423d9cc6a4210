/*
 * Builds the player view model from the chosen camera, the camera list and the preferences,
 * because the view model needs these constructor arguments.
 */
package com.zalvotor.tv.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalvotor.tv.data.prefs.UserPreferences

/**
 * cameraSnapshotUrls defaults to an all-null array sized from cameraIds, so each camera still gets
 * one entry when no snapshots are given.
 */
class PlayerViewModelFactory(
    private val prefs:              UserPreferences,
    private val cameraId:           Int,
    private val camName:            String,
    private val cameraIds:          IntArray,
    private val cameraNames:        Array<String>,
    private val cameraSnapshotUrls: Array<String?> = arrayOfNulls(cameraIds.size),
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked, and a PlayerViewModel is always returned and cast to T, hence
     * the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PlayerViewModel(prefs, cameraId, camName, cameraIds, cameraNames, cameraSnapshotUrls) as T
}
