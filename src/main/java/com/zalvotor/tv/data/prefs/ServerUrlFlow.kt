/*
 * Flow of the server URL built by collecting the Preferences flow through ServerUrlCollector;
 * snapshots that change other keys re-emit the same URL.
 */
package com.zalvotor.tv.data.prefs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import androidx.datastore.preferences.core.Preferences

class ServerUrlFlow(private val flow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(ServerUrlCollector(collector))
    }
}
