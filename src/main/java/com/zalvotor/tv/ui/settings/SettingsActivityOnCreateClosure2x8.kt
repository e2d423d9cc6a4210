package com.zalvotor.tv.ui.settings

/** Opens the system "install unknown apps" settings screen. */
internal class SettingsActivityOnCreateClosure2x8(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() = activity.openInstallPermissionSettings()
}
