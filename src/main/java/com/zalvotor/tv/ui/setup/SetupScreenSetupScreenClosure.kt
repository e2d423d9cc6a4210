package com.zalvotor.tv.ui.setup

// Default connect callback that ignores the selected URL.
internal object SetupScreenSetupScreenClosure : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
