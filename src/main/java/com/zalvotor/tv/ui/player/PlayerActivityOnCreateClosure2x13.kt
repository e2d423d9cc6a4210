package com.zalvotor.tv.ui.player

internal class PlayerActivityOnCreateClosure2x13(private val activity: PlayerActivity) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        activity.viewModel.stopPtz()
    }
}
