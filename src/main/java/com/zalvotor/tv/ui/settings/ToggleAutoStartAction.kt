/*
 * Click handler that inverts the auto-start flag held in Compose state, then passes the new value
 * to SettingsActivity.toggleAutoStart.
 */
package com.zalvotor.tv.ui.settings

import androidx.compose.runtime.MutableState

/** Flips the auto-start-on-boot setting and applies it. */
internal class ToggleAutoStartAction(
    private val activity: SettingsActivity,
    private val autoStartState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val newValue = !autoStartState.value
        autoStartState.value = newValue
        activity.toggleAutoStart(newValue)
    }
}
