/*
 * Defines a file-private singleton callback that receives an AuthMode and performs no action.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(mode: AuthMode) = Unit
}
