/*
 * Builds the multiview view model from preferences, the full and initial camera lists and the
 * allowed layout names, passing all four unchanged to MultiviewViewModel.
 */
package com.zalvotor.tv.ui.multiview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.data.prefs.UserPreferences

class MultiviewViewModelFactory(
    private val prefs: UserPreferences,
    private val allCameras: List<Camera>,
    private val allowedLayouts: List<String>,
    private val initialCameras: List<Camera>,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: whatever modelClass is requested, a MultiviewViewModel is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MultiviewViewModel(prefs, allCameras, allowedLayouts, initialCameras) as T
}
