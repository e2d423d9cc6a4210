/*
 * DataStore edit block that writes the sound-alerts switch; the key is always set, so false is
 * stored rather than removed.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal class SoundAlertsEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_SOUND_ALERTS] = enabled
    }
}
