/*
 * Opens SetupActivity with an explicit intent. The settings activity is not finished here, so it
 * stays underneath.
 */
package com.zalvotor.tv.ui.settings

import android.content.Intent

import com.zalvotor.tv.ui.setup.SetupActivity

/** Opens the setup screen. */
internal class SettingsChangeServerAction(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, SetupActivity::class.java))
    }
}
