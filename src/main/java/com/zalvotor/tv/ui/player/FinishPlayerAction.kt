/*
 * Asks the view model to finish the player screen.
 */
package com.zalvotor.tv.ui.player

internal class FinishPlayerAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.finishPlayer()
    }
}
