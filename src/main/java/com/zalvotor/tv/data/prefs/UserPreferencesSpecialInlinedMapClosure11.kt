package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesSpecialInlinedMapClosure11(private val flow: Flow<Preferences>) : Flow<List<Int>?> {
    override suspend fun collect(collector: FlowCollector<List<Int>?>) {
        flow.collect(LastCameraIdsFlowCollector(collector))
    }
}
