package com.zalvotor.tv.ui.setup

internal class SetupScreenSetupScreenClosure4x1x2x1x2x1(private val onConnect: (String) -> Unit) : () -> Unit {
    override fun invoke() = onConnect("https://test.portal.example")
}
