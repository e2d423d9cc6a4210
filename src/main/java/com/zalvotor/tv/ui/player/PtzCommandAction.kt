/*
 * Forwards each PTZ command string unchanged to the view model's sendPtz.
 */
package com.zalvotor.tv.ui.player

internal class PtzCommandAction(private val activity: PlayerActivity) : (String) -> Unit {
    override fun invoke(action: String) {
        activity.viewModel.sendPtz(action)
    }
}
