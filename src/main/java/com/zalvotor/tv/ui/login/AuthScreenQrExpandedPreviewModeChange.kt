/*
 * Defines a file-private singleton function object over AuthMode that ignores its argument
 * completely.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrExpandedPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) = Unit
}
