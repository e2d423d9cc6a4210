/*
 * Defines a file-private singleton no-argument function object whose invoke always returns Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrCompactPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
