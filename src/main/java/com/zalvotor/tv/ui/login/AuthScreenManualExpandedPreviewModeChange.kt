/*
 * Defines a file-private singleton callback that accepts any AuthMode, ignores it and returns
 * Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualExpandedPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) = Unit
}
