/*
 * Callback that calls toggleMute on the player activity's view model.
 */
package com.zalvotor.tv.ui.player

internal class ToggleMuteAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.toggleMute()
    }
}
