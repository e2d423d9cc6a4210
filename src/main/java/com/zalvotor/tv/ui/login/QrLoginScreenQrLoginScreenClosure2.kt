package com.zalvotor.tv.ui.login

// Empty callback used by QrLoginScreen.
internal object QrLoginScreenQrLoginScreenClosure2 : () -> Unit {
    override fun invoke() = Unit
}
