/*
 * Receives whole Preferences snapshots and passes only the access-token entry, or null when it is
 * unset, to the wrapped collector.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class AccessTokenCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_ACCESS_TOKEN])
    }
}
