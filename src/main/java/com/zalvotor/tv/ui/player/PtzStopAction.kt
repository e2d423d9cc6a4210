/*
 * Callback that calls stopPtz on the player activity's view model.
 */
package com.zalvotor.tv.ui.player

internal class PtzStopAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.stopPtz()
    }
}
