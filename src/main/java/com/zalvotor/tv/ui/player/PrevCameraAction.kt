/*
 * Callback that calls switchCamera(-1) on the player activity's view model.
 */
package com.zalvotor.tv.ui.player

internal class PrevCameraAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.switchCamera(-1)
    }
}
