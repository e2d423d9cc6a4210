package com.zalvotor.tv.ui.settings

/** Closes the settings activity. */
internal class SettingsBackAction(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
