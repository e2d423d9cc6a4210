package com.zalvotor.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/** Flips the UI-interaction-sound setting, applies it to the UI sound player and persists it. */
internal class ToggleUiSoundAction(
    private val activity: SettingsActivity,
    private val uiSoundState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val newValue = !uiSoundState.value
        uiSoundState.value = newValue
        activity.uiSound.feedbackEnabled = newValue
        activity.lifecycleScope.launch { activity.prefs.setUiSoundEnabled(newValue) }
    }
}
