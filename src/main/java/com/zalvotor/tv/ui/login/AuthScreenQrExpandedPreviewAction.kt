/*
 * Defines a file-private singleton no-argument callback; calling it has no effect and yields Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrExpandedPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
