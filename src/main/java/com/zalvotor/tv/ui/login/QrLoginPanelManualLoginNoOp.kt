package com.zalvotor.tv.ui.login

// Empty callback used by QrPanelContent.
internal object QrLoginPanelManualLoginNoOp : () -> Unit {
    override fun invoke() = Unit
}
