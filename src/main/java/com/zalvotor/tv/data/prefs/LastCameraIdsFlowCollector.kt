package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class LastCameraIdsFlowCollector(private val collector: FlowCollector<List<Int>?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Comma-separated ids; invalid entries are skipped and an empty result becomes null.
        collector.emit(
            value[UserPreferences.KEY_MULTIVIEW_LAST_CAMERA_IDS]
                ?.split(",")
                ?.mapNotNull { it.toIntOrNull() }
                ?.takeIf { it.isNotEmpty() },
        )
    }
}
