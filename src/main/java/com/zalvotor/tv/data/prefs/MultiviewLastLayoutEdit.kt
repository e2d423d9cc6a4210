/*
 * DataStore edit that saves a layout name as the last multiview layout, or deletes the key when
 * given null, so readers then see null rather than an older name.
 */
package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal class MultiviewLastLayoutEdit(private val layoutName: String?) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        if (layoutName == null) {
            preferences.remove(UserPreferences.KEY_MULTIVIEW_LAST_LAYOUT)
        } else {
            preferences[UserPreferences.KEY_MULTIVIEW_LAST_LAYOUT] = layoutName
        }
    }
}
