package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialInlinedMapClosure9(private val upstream: Flow<Preferences>) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        val transformFlow = LastCameraIdCollector(collector)
        upstream.collect(transformFlow)
    }
}
