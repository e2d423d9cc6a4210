package com.zalvotor.tv.ui.login

internal object QrPanelContentQrPanelContentClosure : () -> Unit {
    override fun invoke() {}
}
