package com.zalvotor.tv.ui.settings

/** Logs out via [SettingsActivity.logout]. */
internal class SettingsActivityOnCreateClosure2x10(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() = activity.logout()
}
