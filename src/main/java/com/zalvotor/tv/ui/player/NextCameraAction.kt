/*
 * Switches to the next camera by passing a step of +1.
 */
package com.zalvotor.tv.ui.player

internal class NextCameraAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.switchCamera(1)
    }
}
