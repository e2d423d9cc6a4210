/*
 * Hides the on-screen display through the view model.
 */
package com.zalvotor.tv.ui.player

internal class HideOsdAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.hideOsd()
    }
}
