/*
 * Defines a file-private singleton no-argument callback whose invoke returns Unit and does
 * nothing.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
