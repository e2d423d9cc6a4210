package com.zalvotor.tv.ui.player

internal class PlayerActivityOnCreateClosure2x3(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.showOsd()
    }
}
