package com.zalvotor.tv.ui.settings

/** Logs out via [SettingsActivity.logout]. */
internal class SettingsLogoutAction(private val activity: SettingsActivity) : () -> Unit {
    /**
     * Callback that delegates directly to the settings activity's logout.
     */
    override fun invoke() = activity.logout()
}
