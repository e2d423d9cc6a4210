package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal class UserPreferencesSetMultiviewLastCameraIdsClosure2(private val cameraIds: List<Int>) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_MULTIVIEW_LAST_CAMERA_IDS] = cameraIds.joinToString(",")
    }
}
