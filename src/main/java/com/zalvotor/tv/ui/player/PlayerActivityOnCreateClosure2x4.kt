package com.zalvotor.tv.ui.player

internal class PlayerActivityOnCreateClosure2x4(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.hideOsd()
    }
}
