/*
 * Callback that calls showOsd on the player activity's view model.
 */
package com.zalvotor.tv.ui.player

internal class ShowOsdAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.showOsd()
    }
}
