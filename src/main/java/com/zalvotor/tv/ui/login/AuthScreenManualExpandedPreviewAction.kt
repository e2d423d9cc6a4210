/*
 * Defines a file-private singleton no-argument callback that returns Unit without any effect.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualExpandedPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
