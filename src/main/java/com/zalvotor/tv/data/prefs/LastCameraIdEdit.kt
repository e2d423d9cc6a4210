/*
 * DataStore edit block that stores the given camera id under the last-camera key as its decimal
 * text.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal class LastCameraIdEdit(private val cameraId: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_LAST_CAMERA_ID] = cameraId.toString()
    }
}
