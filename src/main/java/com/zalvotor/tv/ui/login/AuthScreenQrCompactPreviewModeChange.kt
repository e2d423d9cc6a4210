/*
 * Defines a file-private singleton AuthMode callback with an empty body that returns Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrCompactPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) = Unit
}
