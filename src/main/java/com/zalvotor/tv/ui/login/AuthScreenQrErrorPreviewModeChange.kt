/*
 * Defines a file-private singleton callback that ignores the passed AuthMode and changes no state.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrErrorPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) = Unit
}
