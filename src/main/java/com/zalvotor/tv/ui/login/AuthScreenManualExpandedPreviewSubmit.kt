/*
 * Defines a file-private singleton callback taking identifier and secret strings, discarding both
 * unread.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualExpandedPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
