/*
 * Adapts a two-string callback to SettingsActivity.startUpdate, passing the APK URL and version
 * name unchanged.
 */
package com.zalvotor.tv.ui.settings

/** Starts the update from [apkUrl]. */
internal class StartUpdateAction(private val activity: SettingsActivity) : (String, String) -> Unit {
    override fun invoke(apkUrl: String, versionName: String) = activity.startUpdate(apkUrl, versionName)
}
