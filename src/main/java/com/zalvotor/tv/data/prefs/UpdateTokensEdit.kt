package com.zalvotor.tv.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal class UpdateTokensEdit(
    private val accessBearer: String,
    private val refresh: String?
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(mutablePreferences: MutablePreferences) {
        mutablePreferences[UserPreferences.KEY_ACCESS_TOKEN] = accessBearer
        // The stored refresh token is only replaced when a new one is supplied
        refresh?.let {
            mutablePreferences[UserPreferences.KEY_REFRESH_TOKEN] = it
        }
    }
}
