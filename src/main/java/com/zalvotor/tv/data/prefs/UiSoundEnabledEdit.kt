/*
 * Edit block that stores the UI-sound switch as a Boolean, overwriting any earlier value, false
 * included.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal class UiSoundEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.KEY_UI_SOUND] = enabled
    }
}
