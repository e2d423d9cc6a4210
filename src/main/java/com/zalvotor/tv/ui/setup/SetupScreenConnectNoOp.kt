package com.zalvotor.tv.ui.setup

// Default connect callback that ignores the selected URL.
internal object SetupScreenConnectNoOp : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
