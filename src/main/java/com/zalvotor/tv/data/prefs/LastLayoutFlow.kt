/*
 * Flow of the last multiview layout name, read by collecting the Preferences flow through
 * LastLayoutCollector; repeated snapshots emit the same value again.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastLayoutFlow(private val flow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(LastLayoutCollector(collector))
    }
}
