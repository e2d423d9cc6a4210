package com.zalvotor.tv.ui.login

// Empty callback used by QrLoginScreen.
internal object QrLoginScreenManualLoginNoOp : () -> Unit {
    override fun invoke() = Unit
}
