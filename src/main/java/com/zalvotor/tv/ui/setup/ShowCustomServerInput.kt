/*
 * Click handler that reveals the custom server address input and clears any earlier status
 * message.
 */
package com.zalvotor.tv.ui.setup

import androidx.compose.runtime.MutableState

internal class ShowCustomServerInput(
    private val showCustomInputState: MutableState<Boolean>,
    private val statusMsgState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showCustomInputState.value = true
        statusMsgState.value = ""
    }
}
