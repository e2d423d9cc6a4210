/*
 * Defines a file-private singleton callback that takes an AuthMode and returns Unit with no
 * effect.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) = Unit
}
