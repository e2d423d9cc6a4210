/*
 * Turns the download's byte counts into a whole percentage and publishes it as the activity's
 * Downloading state.
 */
package com.zalvotor.tv.ui.settings

internal class UpdateDownloadProgress(private val activity: SettingsActivity) : (Long, Long) -> Unit {
    /**
     * For example, 512 of 2048 bytes gives 25.
     */
    override fun invoke(received: Long, total: Long) {
        // -1 marks an unknown total size
        val pct = if (total > 0) ((received * 100) / total).toInt() else -1
        activity.updateState = UpdateState.Downloading(pct)
    }
}
