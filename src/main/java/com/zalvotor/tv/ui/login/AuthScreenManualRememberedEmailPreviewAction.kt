/*
 * Defines a file-private singleton no-argument callback that completes immediately with Unit and
 * no effect.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualRememberedEmailPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
