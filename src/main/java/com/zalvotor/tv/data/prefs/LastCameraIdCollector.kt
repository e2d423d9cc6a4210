/*
 * Forwards the stored last camera id from each Preferences snapshot as an Int, or null when it is
 * missing or not numeric.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastCameraIdCollector(private val downstream: FlowCollector<Int?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferences.KEY_LAST_CAMERA_ID]?.toIntOrNull())
    }
}
