/*
 * Opens the player's menu through the view model.
 */
package com.zalvotor.tv.ui.player

internal class OpenMenuAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.openMenu()
    }
}
