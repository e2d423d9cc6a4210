package com.zalvotor.tv.ui.login

// Empty callback used by QrPanelContent.
internal object QrLoginScreenQrPanelContentClosure : () -> Unit {
    override fun invoke() = Unit
}
