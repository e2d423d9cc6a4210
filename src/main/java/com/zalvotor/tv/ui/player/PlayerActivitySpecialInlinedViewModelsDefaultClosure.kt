package com.zalvotor.tv.ui.player

import androidx.activity.ComponentActivity

class PlayerActivitySpecialInlinedViewModelsDefaultClosure(private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
