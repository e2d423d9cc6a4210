/*
 * Exposes the last camera id as a flow of nullable Int by collecting the upstream Preferences
 * through LastCameraIdCollector, with a fresh upstream collection per collect.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastCameraIdFlow(private val upstream: Flow<Preferences>) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(LastCameraIdCollector(collector))
    }
}
