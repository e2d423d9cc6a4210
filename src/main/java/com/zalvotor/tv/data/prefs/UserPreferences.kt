/*
 * Keeps the app's server address, login session, last login email, sound and auto-start toggles,
 * and last camera and multiview choices in one Preferences DataStore. Each value is read as a Flow
 * derived from context.dataStore.data and written by a suspend method that runs a DataStore edit.
 * Because every reader and writer goes through the same dataStore extension, a write from any
 * method here reaches every Flow built on that data.
 */
package com.zalvotor.tv.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// One DataStore file for the whole app.
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "zalvotor_prefs")

/**
 * Holds only the Context, so any number of instances read and write the same stored preferences
 * through the shared dataStore delegate.
 */
class UserPreferences(private val context: Context) {

    val serverUrl: Flow<String?> = ServerUrlFlow(context.dataStore.data)
    val accessToken: Flow<String?> = AccessTokenFlow(context.dataStore.data)
    val refreshToken: Flow<String?> = RefreshTokenFlow(context.dataStore.data)
    val userName: Flow<String?> = UserNameFlow(context.dataStore.data)
    val lastEmail: Flow<String?> = LastEmailFlow(context.dataStore.data)
    val autoStartEnabled: Flow<Boolean> = AutoStartFlow(context.dataStore.data)
    val soundAlertsEnabled: Flow<Boolean> = SoundAlertsFlow(context.dataStore.data)
    val uiSoundEnabled: Flow<Boolean> = UiSoundFlow(context.dataStore.data)
    val lastCameraId: Flow<Int?> = LastCameraIdFlow(context.dataStore.data)
    val multiviewLastLayout: Flow<String?> = LastLayoutFlow(context.dataStore.data)

    // Comma-separated ids; invalid entries are skipped and an empty result becomes null.
    val multiviewLastCameraIds: Flow<List<Int>?> = context.dataStore.data.map {
        // Example: a stored " 4, 9 ,abc" yields [4, 9], while a stored "abc" yields null instead
        // of an empty list.
        it[KEY_MULTIVIEW_LAST_CAMERA_IDS]?.split(',')?.mapNotNull { id -> id.trim().toIntOrNull() }?.takeIf { ids -> ids.isNotEmpty() }
    }

    suspend fun saveServer(url: String) {
        context.dataStore.edit { it[KEY_SERVER_URL] = url.trimEnd('/') }
    }

    suspend fun setAutoStartEnabled(enabled: Boolean) {
        context.dataStore.edit { it[KEY_AUTO_START] = enabled }
    }

    suspend fun setSoundAlertsEnabled(enabled: Boolean) {
        context.dataStore.edit(SoundAlertsEnabledEdit(enabled))
    }

    suspend fun setUiSoundEnabled(enabled: Boolean) {
        context.dataStore.edit(UiSoundEnabledEdit(enabled))
    }

    suspend fun setLastCameraId(cameraId: Int) {
        context.dataStore.edit(LastCameraIdEdit(cameraId))
    }

    suspend fun setMultiviewLastLayout(layoutName: String?) {
        // Surrounding spaces are trimmed and a blank name becomes null, so "  grid  " is passed on
        // as "grid" and "   " as null.
        val normalized = layoutName?.trim()?.takeIf { it.isNotEmpty() }
        context.dataStore.edit(MultiviewLastLayoutEdit(normalized))
    }

    suspend fun setMultiviewLastCameraIds(cameraIds: List<Int>) {
        // An empty list removes the key instead of storing an empty string; [2, 5] is stored as
        // "2,5" and reads back as [2, 5].
        context.dataStore.edit { preferences ->
            if (cameraIds.isEmpty()) preferences.remove(KEY_MULTIVIEW_LAST_CAMERA_IDS) else preferences[KEY_MULTIVIEW_LAST_CAMERA_IDS] = cameraIds.joinToString(",")
        }
    }

    suspend fun saveLastEmail(email: String) {
        context.dataStore.edit { it[KEY_LAST_EMAIL] = email }
    }

    // All four writes happen in one edit transaction, so readers see them together. A null refresh
    // leaves any earlier refresh token in place. The role is stored but no Flow here exposes it.
    suspend fun saveSession(token: String, refresh: String?, name: String, role: String) {
        context.dataStore.edit {
            it[KEY_ACCESS_TOKEN] = token
            if (refresh != null) it[KEY_REFRESH_TOKEN] = refresh
            it[KEY_USER_NAME] = name
            it[KEY_USER_ROLE] = role
        }
    }

    suspend fun updateTokens(accessBearer: String, refresh: String?) {
        context.dataStore.edit(UpdateTokensEdit(accessBearer, refresh))
    }

    suspend fun clearSession() {
        // Removes the session keys and the last camera and multiview state together; the server
        // URL, last email and toggles survive.
        context.dataStore.edit {
            it.remove(KEY_ACCESS_TOKEN)
            it.remove(KEY_REFRESH_TOKEN)
            it.remove(KEY_USER_NAME)
            it.remove(KEY_USER_ROLE)
            it.remove(KEY_LAST_CAMERA_ID)
            it.remove(KEY_MULTIVIEW_LAST_LAYOUT)
            it.remove(KEY_MULTIVIEW_LAST_CAMERA_IDS)
        }
    }

    // These strings are the stored names, so renaming one makes values saved under the old name
    // unreadable through these keys.
    companion object {
        val KEY_SERVER_URL = stringPreferencesKey("server_url")
        val KEY_ACCESS_TOKEN = stringPreferencesKey("access_token")
        val KEY_REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val KEY_USER_NAME = stringPreferencesKey("user_name")
        val KEY_USER_ROLE = stringPreferencesKey("user_role")
        val KEY_LAST_EMAIL = stringPreferencesKey("last_login_email")
        val KEY_AUTO_START = booleanPreferencesKey("auto_start_enabled")
        val KEY_SOUND_ALERTS = booleanPreferencesKey("sound_alerts_enabled")
        val KEY_UI_SOUND = booleanPreferencesKey("ui_sound_enabled")
        /**
         * This is a string key even though lastCameraId and setLastCameraId use Int.
         */
        val KEY_LAST_CAMERA_ID = stringPreferencesKey("last_camera_id")
        val KEY_MULTIVIEW_LAST_LAYOUT = stringPreferencesKey("multiview_last_layout")
        val KEY_MULTIVIEW_LAST_CAMERA_IDS = stringPreferencesKey("multiview_last_camera_ids")
    }
}
