/*
 * Defines a file-private singleton no-argument callback whose invocation does nothing and returns
 * Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualCompactErrorPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
