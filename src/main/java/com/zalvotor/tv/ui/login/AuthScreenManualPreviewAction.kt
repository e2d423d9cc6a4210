/*
 * Defines a file-private singleton zero-argument function object whose invoke is an empty Unit
 * body.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualPreviewAction : () -> Unit {
    override fun invoke() = Unit
}
