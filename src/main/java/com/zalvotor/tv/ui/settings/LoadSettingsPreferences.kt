/*
 * Reads the current value of each preference flow once with first() and copies it into the
 * matching state holder.
 */
package com.zalvotor.tv.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Loads the persisted preference values into the Compose state holders.
 */
internal class LoadSettingsPreferences(
    private val activity: SettingsActivity,
    private val serverUrlState: MutableState<String>,
    private val autoStartState: MutableState<Boolean>,
    private val soundAlertsState: MutableState<Boolean>,
    private val uiSoundState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The reads run one after another, and each first() suspends until its flow emits. A later
     * state therefore keeps its old value until the earlier reads finish.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A null server URL is shown as a dash placeholder.
        serverUrlState.value = activity.prefs.serverUrl.first() ?: "—"
        autoStartState.value = activity.prefs.autoStartEnabled.first()
        soundAlertsState.value = activity.prefs.soundAlertsEnabled.first()
        uiSoundState.value = activity.prefs.uiSoundEnabled.first()
    }
}
