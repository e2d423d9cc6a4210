package com.zalvotor.tv.ui.player

internal class PlayerActivityOnCreateClosure2x6(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.closeMenu()
    }
}
