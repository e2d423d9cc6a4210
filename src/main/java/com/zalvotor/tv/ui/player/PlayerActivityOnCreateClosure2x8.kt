package com.zalvotor.tv.ui.player

internal class PlayerActivityOnCreateClosure2x8(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.switchCamera(1)
    }
}
