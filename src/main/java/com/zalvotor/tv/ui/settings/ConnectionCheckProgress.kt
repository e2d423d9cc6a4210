package com.zalvotor.tv.ui.settings

import com.zalvotor.tv.util.ConnectionDiagnostics

/**
 * Updates the connection-check progress state on each diagnostic step.
 */
internal class ConnectionCheckProgress(
    private val activity: SettingsActivity,
) : (ConnectionDiagnostics.Step) -> Unit {
    override fun invoke(step: ConnectionDiagnostics.Step) {
        activity.connectionCheckState = ConnectionCheckState.Checking(step)
    }
}
