/*
 * Forwards KEY_REFRESH_TOKEN from every Preferences snapshot received, emitting null downstream
 * when no value is stored under that key.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RefreshTokenCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferences.KEY_REFRESH_TOKEN])
    }
}
