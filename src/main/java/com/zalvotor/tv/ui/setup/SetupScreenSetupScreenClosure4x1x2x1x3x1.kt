package com.zalvotor.tv.ui.setup

import androidx.compose.runtime.MutableState

internal class SetupScreenSetupScreenClosure4x1x2x1x3x1(
    private val showCustomInputState: MutableState<Boolean>,
    private val statusMsgState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showCustomInputState.value = true
        statusMsgState.value = ""
    }
}
