package com.zalvotor.tv.ui.player

import androidx.activity.ComponentActivity

class PlayerActivitySpecialInlinedViewModelsDefaultClosure2(private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore =
        activity.viewModelStore
}
