/*
 * Click handler that inverts the sound-alerts flag in Compose state, then saves it through the
 * activity's preferences.
 */
package com.zalvotor.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/** Flips the sound-alerts setting and persists it. */
internal class ToggleSoundAlertsAction(
    private val activity: SettingsActivity,
    private val soundAlertsState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val newValue = !soundAlertsState.value
        soundAlertsState.value = newValue
        // The save runs in a lifecycle coroutine, so the switch updates at once and the write may
        // be cancelled if the activity is destroyed.
        activity.lifecycleScope.launch { activity.prefs.setSoundAlertsEnabled(newValue) }
    }
}
