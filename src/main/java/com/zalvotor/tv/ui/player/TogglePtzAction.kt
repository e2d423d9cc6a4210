/*
 * Callback that calls togglePtz on the player activity's view model.
 */
package com.zalvotor.tv.ui.player

internal class TogglePtzAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.togglePtz()
    }
}
