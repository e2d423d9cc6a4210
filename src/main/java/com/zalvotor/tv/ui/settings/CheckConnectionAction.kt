/*
 * Runs activity.checkConnection in the activity's lifecycleScope, so the check is cancelled when
 * that scope ends.
 */
package com.zalvotor.tv.ui.settings

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class CheckConnectionAction(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            activity.checkConnection()
        }
    }
}
