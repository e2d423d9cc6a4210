package com.zalvotor.tv.ui.settings

/** Closes the settings activity. */
internal class SettingsActivityOnCreateClosure2x11(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
