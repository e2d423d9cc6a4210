package com.zalvotor.tv.ui.login

/**
 * Mode-change callback that ignores the given AuthMode and does nothing.
 */
private object ManualCompactErrorPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(it: AuthMode) {}
}
