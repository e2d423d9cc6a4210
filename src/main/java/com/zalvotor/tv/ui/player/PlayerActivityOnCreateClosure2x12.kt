package com.zalvotor.tv.ui.player

internal class PlayerActivityOnCreateClosure2x12(private val activity: PlayerActivity) : kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit> {
    override fun invoke(action: kotlin.String) {
        activity.viewModel.sendPtz(action)
    }
}
