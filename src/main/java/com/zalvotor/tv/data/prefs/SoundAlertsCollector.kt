/*
 * Maps every incoming Preferences snapshot to the sound-alerts flag, emitting true downstream
 * whenever KEY_SOUND_ALERTS is not stored.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SoundAlertsCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferences.KEY_SOUND_ALERTS] ?: true)
    }
}
