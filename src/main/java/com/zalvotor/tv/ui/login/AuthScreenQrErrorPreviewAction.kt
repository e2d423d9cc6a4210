/*
 * Defines a file-private singleton zero-argument callback that does nothing besides returning
 * Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrErrorPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
