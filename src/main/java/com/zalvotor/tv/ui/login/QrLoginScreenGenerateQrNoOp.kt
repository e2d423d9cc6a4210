package com.zalvotor.tv.ui.login

// Empty callback used by QrLoginScreen.
internal object QrLoginScreenGenerateQrNoOp : () -> Unit {
    override fun invoke() = Unit
}
