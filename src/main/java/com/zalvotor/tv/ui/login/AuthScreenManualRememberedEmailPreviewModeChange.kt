/*
 * Defines a file-private singleton callback that drops the AuthMode it receives and returns Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualRememberedEmailPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) = Unit
}
