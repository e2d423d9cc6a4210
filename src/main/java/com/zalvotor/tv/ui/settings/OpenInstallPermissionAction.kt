package com.zalvotor.tv.ui.settings

/** Opens the system "install unknown apps" settings screen. */
internal class OpenInstallPermissionAction(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() = activity.openInstallPermissionSettings()
}
