/*
 * Each collect call subscribes to the source and forwards one Boolean per Preferences emission
 * through SoundAlertsCollector, unchanged values included.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SoundAlertsFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SoundAlertsCollector(collector))
    }
}
