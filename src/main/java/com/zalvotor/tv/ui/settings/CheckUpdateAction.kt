/*
 * Sets updateState to Checking, then launches checkForUpdate in lifecycleScope and stores its
 * result as the new state.
 */
package com.zalvotor.tv.ui.settings

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

/** Checks for a newer app version. */
internal class CheckUpdateAction(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        // This is set before the launch, so Checking shows at once.
        activity.updateState = UpdateState.Checking
        activity.lifecycleScope.launch { activity.updateState = activity.checkForUpdate() }
    }
}
